/*
 * Lists the downloads held in DataCenter, where a tap pauses, resumes or installs a row. The
 * adapter is handed DataCenter's list object, so a refresh needs only a notify and a redraw of the
 * empty state. The page can sit inside the More tab or be opened alone, and that decides what back
 * does.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quararex.lib.util.ApkHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.adapter.DownloadItemListAdapter;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.task.ApkDownloader;
import com.dradeza.cnbeta.util.TaskUtil;

/**
 * 页面：皮肤下载列表。More标签页中由SkinListActivity打开，也可由下载通知单独打开
 */
public class DownloadListActivity extends BaseTabActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Set at the end of onCreate. onDestroy clears it only while it still points at this page, so
	 * destroying an older page leaves a newer page's pointer in place.
	 */
	private static DownloadListActivity mInstance = null;

	protected DownloadItemListAdapter mAdapter = null;

	/**
	 * The live page, or null; download tasks use it to refresh the rows.
	 */
	public static DownloadListActivity getInstance()
	{
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Opened from the notification, the process may be new and the data center not set up.
		if (DataCenter.getInstance().getApplicationContext() == null) {
			DataCenter.getInstance().init(getApplicationContext());
		}
		setContentView(R.layout.ac_download_list);
		init("下载列表");

		mAdapter = new DownloadItemListAdapter(this);
		// The adapter reads DataCenter's list object. After that list changes, call
		// onAdapterChange so the rows and the empty view are redrawn.
		mAdapter.setDownloadList(DataCenter.getInstance().mListDownload);
		ListView listView = (ListView) findViewById(R.id.download_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		showList();

		mInstance = this;
	}

	private void showList()
	{
		// Switches between the list and the empty-record layout by row count, so it runs again
		// after every data change.
		boolean bEmpty = mAdapter.getCount() == 0;
		findViewById(R.id.layout_listview).setVisibility(bEmpty ? View.GONE : View.VISIBLE);
		findViewById(R.id.layout_norecord).setVisibility(bEmpty ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called from the download worker too, so the rows are refreshed on the UI thread.
	 */
	public void onAdapterChange()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				mAdapter.notifyDataSetChanged();
				showList();
			}
		});
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		onAdapterChange();
	}

	/**
	 * A running or waiting row is paused, a failed or paused one resumed, a finished one installed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DownloadInfo dInfo = mAdapter.getItem(position);
		if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED) {
			ApkHelper.installApk(this, dInfo.strLocalPath);
		} else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING) {
			TaskUtil.cancelTask(dInfo);
		} else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL) {
			ApkDownloader.getInstance().addTask(dInfo);
		}
		// Redraws at once so the new status shows. This runs even when the row was in none of the
		// states above.
		onAdapterChange();
	}

	@Override
	public void back()
	{
		// Opened alone from the notification there is no tab to go back to.
		if (getParent() == null) {
			finish();
		} else {
			super.back();
		}
	}

	@Override
	public void onDestroy()
	{
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
}
