/*
 * Lists the articles recorded as read, page by page, with pull-to-refresh, load-more, and a button
 * that wipes the reading history once confirmed. Each request (from onCreate, the refresh button,
 * a pull or a load-more) creates a LoadReadedNewsTask for a single page and queues it on
 * TaskManager with this activity attached. onSuccessCallBack forwards task type 9 to
 * onSuccessLoadReadedCallBack, and onFailedCallBack handles failures. Page 1 replaces the
 * adapter's contents, later pages are appended, and the visible layout is chosen from the
 * adapter's total count. A tapped row opens NewDetailActivity with that article's id and title.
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
import com.dradeza.cnbeta.task.LoadReadedNewsTask;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

import java.util.Map;

public class MyReadedNewsActivity extends PageListActivity {

	/**
	 * Assigned in onCreate before the first load is queued, so the callbacks and the clear dialog
	 * find it set.
	 */
	protected NewsListItemAdapter mAdapter = null;

	@Override
	protected void onBtnRefresh() {
		super.onBtnRefresh();
		// Reloads from the first page after the base class has handled the button.
		loadReadedNews(1);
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

		setContentView(R.layout.ac_readed, "");

		init("已经阅读");

		// The failed and no-record layouts send their touches to this activity.
		mFailedLayout.setOnTouchListener(this);
		mNoRecordLayout.setOnTouchListener(this);

		// The list view found by id also gets this activity as its touch listener; this step is
		// skipped when the layout has no such view.
		DragRefreshListView listView = (DragRefreshListView) findViewById(R.id.listview);
		if (listView != null) {
			listView.setOnTouchListener(this);
		}
		Button btnClearReaded = (Button) findViewById(R.id.btnClearReaded);
		btnClearReaded.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
					// Confirm action of the dialog: history rows are deleted only when a database
					// is available, while the adapter is cleared and the no-record layout shown
					// regardless.
					public void onClick(DialogInterface dialog, int which) {
						AppDBHelper db = DataCenter.getInstance().getDB();
						if (db != null)
							db.deleteAllReadedInfo();

						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
						mListLayout.setVisibility(View.GONE);
						mNoRecordLayout.setVisibility(View.VISIBLE);
					}
				};

				// The host tab activity, not this one, owns the dialog; the cast assumes that
				// host.
				MultiActivityTab parentActivity = (MultiActivityTab) MyReadedNewsActivity.this
						.getParent();
				new MessageBox(parentActivity).showDialog("提示", "确定要删除阅读历史？",
						confirmListener);
			}
		});

		mAdapter = new NewsListItemAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// The reset comes before the page-1 load that repopulates the list.
				mListView.reset();
				loadReadedNews(1);
			}
		});

		mListView.setOnLoadMoreListener(new DragRefreshListView.OnLoadMoreListener() {

			public void onLoadMore(int nNextPage) {
				// The list supplies the page number to fetch; the loading-more footer stays up
				// until a callback hides it.
				loadReadedNews(nNextPage);
				showLoadingMoreLayout(true);
			}
		});

		loadReadedNews(1);
	}

	private void loadReadedNews(int nPage) {
		LoadReadedNewsTask task = new LoadReadedNewsTask(
				getApplicationContext(), this);
		task.setPages(nPage);

		TaskManager.addTask(task, null);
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

	public void onSuccessLoadReadedCallBack(Map<String, Object> mapData) {
		mListView.stopLoadingMore();
		ArticleEntityList listNews = (ArticleEntityList) mapData.get("list");

		// take data
		if (listNews != null) {
			Integer nPage = (Integer) mapData.get("page");
			// A missing page number means page 1, which clears the existing rows first.
			if (nPage == null)
				nPage = 1;

			if (nPage == 1) {
				mAdapter.clear();
			}

			// The last page is marked before its rows are added: page 2 with 4 rows calls
			// setLastPage(2), while a full page of 10 leaves paging open.
			if (listNews.size() == 0 || listNews.size() < 10) {
				mListView.setLastPage(nPage);
			}

			mAdapter.addArticleList(listNews);

			mLoadingLayout.setVisibility(View.GONE);
			showLoadingMoreLayout(false);
			// Decided on everything loaded so far, so an empty later page keeps the earlier rows
			// visible.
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
		Integer msgType = (Integer) mapData.get("tasktype");
		// Only type 9 is acted on; any other task type is dropped.
		switch (msgType) {
		case 9:
			onSuccessLoadReadedCallBack(mapData);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the list position; positions that map outside 0 to
		// count-1 are ignored.
		final int nIndex = position - 1;

		// check
		if (nIndex < 0 || nIndex > (mAdapter.getCount() - 1))
			return;

		// take item information
		ArticleEntity lvInfo = mAdapter.getItem(nIndex);
		if (lvInfo == null)
			return;

		Intent intent = new Intent(MyReadedNewsActivity.this,
				NewDetailActivity.class);
		intent.putExtra("id", lvInfo.nId);
		intent.putExtra("title", lvInfo.strTitle);
		MyReadedNewsActivity.this.startActivity(intent);
	}
}
