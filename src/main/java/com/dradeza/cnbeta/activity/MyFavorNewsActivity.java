/*
 * Shows the stored favorite articles as a paged list with pull-to-refresh, load-more, and a button
 * that erases all favorites after a confirm dialog. Every load (from onCreate, the refresh button,
 * a pull or a load-more request) builds a LoadFavoredNewsTask for one page and queues it on
 * TaskManager, handing it this activity. Results come back through onSuccessCallBack, which passes
 * task type 8 on to onSuccessLoadFavoredCallBack, or through onFailedCallBack. Page 1 replaces the
 * adapter's rows and later pages append to them, and the list, no-record, loading and failed
 * layouts are switched to match. Tapping a row opens NewDetailActivity with that article's id and
 * title.
 */
package com.dradeza.cnbeta.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quararex.lib.http.TaskManager;
import com.quararex.lib.ui.MessageBox;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.NewsListItemAdapter;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.tab.MultiActivityTab;
import com.dradeza.cnbeta.task.LoadFavoredNewsTask;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

import java.util.Map;

public class MyFavorNewsActivity extends PageListActivity {

	/**
	 * Holds the rows shown by mListView; it is created in onCreate, which the callbacks, the clear
	 * dialog and onItemClick all rely on.
	 */
	protected NewsListItemAdapter mAdapter = null;

	@Override
	protected void onBtnRefresh() {
		super.onBtnRefresh();
		// Any refresh from the base class restarts at page 1 rather than at the current page.
		loadFavoredNews(1);
	}

	@Override
	protected void initTheme() {
		super.initTheme();
		SkinThemeUtil.setFourCornerButtonTheme(this, R.id.btnNoRecordRefresh);

		LinearLayout llFailedLayout = (LinearLayout) findViewById(R.id.failed_layout);
		SkinThemeUtil.setBackgroundColor(llFailedLayout,
				"R.color.main_background");

		LinearLayout llNoRecordLayout = (LinearLayout) findViewById(R.id.norecord_layout);
		SkinThemeUtil.setBackgroundColor(llNoRecordLayout,
				"R.color.main_background");

		LinearLayout llLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		SkinThemeUtil.setBackgroundColor(llLoadingLayout,
				"R.color.main_background");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_favor, "");

		init("我的收藏");

		// Touches on the failed and no-record layouts are routed to this activity's own touch
		// handling.
		mFailedLayout.setOnTouchListener(this);
		mNoRecordLayout.setOnTouchListener(this);

		Button btnClearFavor = (Button) findViewById(R.id.btnClearFavor);
		btnClearFavor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Runs as the dialog's confirm action: the database rows are deleted only if a
				// database is available, but the adapter is emptied and the no-record layout shown
				// either way.
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppDBHelper db = DataCenter.getInstance().getDB();
						if (db != null)
							db.deleteAllFavorInfo();

						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
						mListLayout.setVisibility(View.GONE);
						mNoRecordLayout.setVisibility(View.VISIBLE);
					}
				};

				// The dialog is built on the hosting tab activity, so this cast needs the activity
				// to run inside a MultiActivityTab.
				MultiActivityTab parentActivity = (MultiActivityTab) MyFavorNewsActivity.this
						.getParent();
				new MessageBox(parentActivity).showDialog("提示", "确定要删除收藏的新闻？",
						confirmListener);
			}
		});

		mAdapter = new NewsListItemAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// A pull resets the list view before fetching page 1, whose result then clears the
				// adapter.
				mListView.reset();
				loadFavoredNews(1);
			}
		});

		mListView.setOnLoadMoreListener(new DragRefreshListView.OnLoadMoreListener() {

			public void onLoadMore(int nNextPage) {
				loadFavoredNews(nNextPage);
				showLoadingMoreLayout(true);
			}
		});

		loadFavoredNews(1);
	}

	private void loadFavoredNews(int nPage) {
		LoadFavoredNewsTask task = new LoadFavoredNewsTask(
				getApplicationContext(), this);
		task.setPages(nPage);

		TaskManager.addTask(task, null);
	}

	public void onStop() {
		super.onStop();
	}

	public void onFailedCallBack(Map<String, Object> mapData) {
		// A failure stops the indicators and the loading-more footer; items already shown stay,
		// and a page with none yet shows the failed layout, whose button loads page 1 again.
		mListView.stopLoadingMore();
		mListView.onRefreshComplete();
		showLoadingMoreLayout(false);
		if (mAdapter.getCount() == 0)
			showFailedLayout("获取列表失败");
	}

	public void onSuccessLoadFavoredCallBack(Map<String, Object> mapData) {
		mListView.stopLoadingMore();
		ArticleEntityList listNews = (ArticleEntityList) mapData.get("list");

		// take data
		if (listNews != null) {
			// A result without a page number counts as page 1, so it replaces the list instead of
			// appending to it.
			Integer nPage = (Integer) mapData.get("page");
			if (nPage == null)
				nPage = 1;
			if (nPage == 1) {
				mAdapter.clear();
			}

			mAdapter.addArticleList(listNews);

			// A page with fewer than 10 rows is taken as the last one: page 3 returning 7 rows
			// calls setLastPage(3).
			if (listNews.size() == 0 || listNews.size() < 10) {
				mListView.setLastPage(nPage);
			}

			mLoadingLayout.setVisibility(View.GONE);
			showLoadingMoreLayout(false);
			// This counts the whole adapter, not just this page, so an empty page 2 after a full
			// page 1 still shows the list.
			if (mAdapter.getCount() == 0) {
				mListLayout.setVisibility(View.GONE);
				mNoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				mListLayout.setVisibility(View.VISIBLE);
				mNoRecordLayout.setVisibility(View.GONE);
			}

			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
		}
	}

	public void onSuccessCallBack(Map<String, Object> mapData) {
		// Only task type 8 is handled; results of any other type are ignored.
		Integer msgType = (Integer) mapData.get("tasktype");
		switch (msgType) {
		case 8:
			onSuccessLoadFavoredCallBack(mapData);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indexes, so position 1 opens item 0; position 0,
		// or any position beyond the adapter's count, does nothing.
		final int nIndex = position - 1;

		// check
		if (nIndex < 0 || nIndex > (mAdapter.getCount() - 1))
			return;

		// take item information
		ArticleEntity lvInfo = mAdapter.getItem(nIndex);
		if (lvInfo == null)
			return;

		Intent intent = new Intent(MyFavorNewsActivity.this,
				NewDetailActivity.class);
		intent.putExtra("id", lvInfo.nId);
		intent.putExtra("title", lvInfo.strTitle);
		MyFavorNewsActivity.this.startActivity(intent);
	}
}
