/*
 * Lists the user's own comments page by page: pull-to-refresh reloads page 1, and reaching the end
 * asks for the next page. Each load queues a LoadMyCommentsListTask on TaskManager with this
 * activity as the callback. Success results arrive in onSuccessCallBack, which forwards the
 * comments task type to onSuccessLoadMyCommentsCallBack; failures arrive in onFailedCallBack.
 * Tapping a comment opens its article, using the locally stored copy when the database has one.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quararex.lib.http.TaskManager;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.MyCommentsListItemAdapter;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.MyCommentsEntity;
import com.dradeza.cnbeta.model.MyCommentsEntityList;
import com.dradeza.cnbeta.task.LoadMyCommentsListTask;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

import java.util.Map;

/**
 * 我的评论
 */
public class MyCommentedNewsActivity extends PageListActivity {
	
	protected MyCommentsListItemAdapter mAdapter = null;
	
	protected void onBtnRefresh() {	
		super.onBtnRefresh();
		loadMyComments(1);
	}
	
	@Override
	protected void initTheme() {
		super.initTheme();
		
		SkinThemeUtil.setFourCornerButtonTheme(this, R.id.btnNoRecordRefresh);
		LinearLayout layout = (LinearLayout)findViewById(R.id.failed_layout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.main_background");
		layout = (LinearLayout)findViewById(R.id.norecord_layout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.main_background");
		layout = (LinearLayout)findViewById(R.id.loading_layout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.main_background");	
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mycommented, "");
		init("我的评论");
		
		// This activity serves as the touch listener for the failed and no-record layouts, an
		// interface it takes from its base class.
		mFailedLayout.setOnTouchListener(this);
		mNoRecordLayout.setOnTouchListener(this);
		
		mAdapter = new MyCommentsListItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				mListView.reset();
				loadMyComments(1);
			}
		});	
		
		mListView.setOnLoadMoreListener(new DragRefreshListView.OnLoadMoreListener() {
			// nNextPage comes from the list; the loading-more footer is shown right after the task
			// is queued and hidden again in either callback.
			public void onLoadMore(int nNextPage) {
				loadMyComments(nNextPage);
				showLoadingMoreLayout(true);
			}
		});
		
		loadMyComments(1);
	}	
	
	private void loadMyComments(int nPage) {
		// A new task is built for every request, and setPages carries the requested page number.
		LoadMyCommentsListTask task = new LoadMyCommentsListTask(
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
	
	public void onSuccessLoadMyCommentsCallBack(Map<String, Object> mapData) {
		mListView.stopLoadingMore();
		MyCommentsEntityList listMyComments = (MyCommentsEntityList)mapData.get("list");
		if (listMyComments != null) {
			// A missing page entry is treated as page 1, so the adapter is cleared and the result
			// replaces the list instead of being appended.
			Integer nPage = (Integer)mapData.get("page");
			if (nPage == null) {
				nPage = 1;
			}			
			if (nPage == 1) {
				mAdapter.clear();
			}			
			
			// Fewer than 10 rows marks the last page: page 3 returning 7 comments calls
			// setLastPage(3), while a full 10 leaves the last page unset.
			if ( (listMyComments.size() == 0) || (listMyComments.size() < 10)) {
				mListView.setLastPage(nPage);
			}
			
			mAdapter.addMyCommentsList(listMyComments);
			// Whether the list or the no-record layout shows depends on the adapter's total count
			// after appending, not on this page's size.
			mLoadingLayout.setVisibility(View.GONE);
			showLoadingMoreLayout(false);	
			if (mAdapter.getCount() == 0) {
				mListLayout.setVisibility(View.GONE);
				mNoRecordLayout.setVisibility(View.VISIBLE);
			}else {
				mListLayout.setVisibility(View.VISIBLE);
				mNoRecordLayout.setVisibility(View.GONE);
			}			
			// Both indicators are ended because the result may answer either a refresh or a
			// load-more.
			mListView.onRefreshComplete();	
			mListView.onLoadMoreComplete();
		}
	}

	public void onSuccessCallBack(Map<String, Object> mapData) {
		Integer msgType = (Integer)mapData.get("tasktype");		
		// 16: my comments list task
		if (msgType == 16) {
			onSuccessLoadMyCommentsCallBack(mapData);
		}		
	}

	private void openNewDetailActivity(ArticleEntity lvInfo) {
		Intent intent = new Intent(this, NewDetailActivity.class);
		intent.putExtra("id", lvInfo.nId);
		intent.putExtra("title", lvInfo.strTitle);
		intent.putExtra("publishtime", lvInfo.strPublishDate);
		intent.putExtra("readtimes", lvInfo.nReadTimes);
		intent.putExtra("commentscount", lvInfo.nCommentsTimes);	
		startActivity(intent);		
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		
		// Position 0 is not a comment row, so position 1 maps to adapter item 0; out-of-range
		// positions are ignored.
		int nIndex = position - 1;		
		if (nIndex >= 0 && nIndex <= (mAdapter.getCount() - 1)) {
			MyCommentsEntity myComment = mAdapter.getItem(nIndex);
			if (myComment != null) {
				AppDBHelper db = DataCenter.getInstance().getDB();
				if (db != null) {
					// A stored article also supplies publish time, read count and comment count to
					// the detail screen. With no database or no stored row, the fallback below
					// passes only the article id and the comment's title.
					ArticleEntity articleInfo = db.getArticleById(myComment.nArticleId);	
					if (articleInfo != null) {
						openNewDetailActivity(articleInfo);
						return;
					}
				}
				Intent intent = new Intent(this, NewDetailActivity.class);
				intent.putExtra("id", myComment.nArticleId);
				intent.putExtra("title", myComment.strTitle);
				startActivity(intent);
			}
		}
	}	
}
