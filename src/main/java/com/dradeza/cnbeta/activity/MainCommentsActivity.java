/*
 * Loads good comments page by page. Page 1 is requested on create, on the refresh button and on a
 * drag refresh; later pages are requested when the list reaches its last row. Replies come back
 * through the two callbacks, which ignore every task type but 6. Each reply must clear the list's
 * loading flag, or no further page is asked for.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quararex.lib.ui.MessageBox;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.GoodCommentsListItemAdapter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.GoodCommentEntity;
import com.dradeza.cnbeta.util.TaskUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 页面：精彩评论列表Activity, the first page of the comments tab.
 */
public class MainCommentsActivity extends PageListActivity
{
	/** A page with fewer good comments than this is the last one. */
	protected static final int PAGE_SIZE = 10;

	protected GoodCommentsListItemAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_good_comments_list, "");

		mAdapter = new GoodCommentsListItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Paging state is cleared before page 1 is requested, so an old last page or
				// loading flag cannot block the pages that follow.
				mListView.reset();
				sendGetGoodCommentsRequest(1, true);
			}
		});
		mListView.setOnLoadMoreListener(new DragRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int nNextPage) {
				sendGetGoodCommentsRequest(nNextPage, false);
				// The loading footer is hidden again when a page arrives in onSuccessCallBack.
				showLoadingMoreLayout(true);
			}
		});
		sendGetGoodCommentsRequest(1, false);
	}

	@Override
	protected void onBtnRefresh()
	{
		super.onBtnRefresh();
		sendGetGoodCommentsRequest(1, true);
	}

	private void sendGetGoodCommentsRequest(int nPage, boolean bRefresh)
	{
		TaskUtil.sendGetGoodCommentsRequest(getApplicationContext(), this, nPage, bRefresh);
	}

	@Override
	public void onFailedCallBack(Map<String, Object> mapData)
	{
		Integer msgType = (Integer) mapData.get("tasktype");
		if(msgType.intValue() == 6)
		{
			// Clears the loading flag without advancing the current page. The same page is asked
			// for again when the last row next comes into view.
			mListView.stopLoadingMore();
			mListView.onRefreshComplete();
			MessageBox.showToast(this, getString(R.string.string_get_good_comments_failed));
			showFailedLayout(getString(R.string.string_get_good_comments_failed));
		}
	}

	@Override
	public void onSuccessCallBack(Map<String, Object> mapData)
	{
		Integer msgType = (Integer) mapData.get("tasktype");
		if(msgType.intValue() != 6)
			return;

		mListView.stopLoadingMore();
		ArrayList<GoodCommentEntity> listComments = (ArrayList<GoodCommentEntity>) mapData.get("list");
		Integer nPage = (Integer) mapData.get("page");
		showLoadingMoreLayout(false);
		// Page 1 replaces the rows; later pages are appended below them.
		if(nPage == 1)
			mAdapter.clear();
		// A short page marks the end. For example, 7 rows on page 3 gives setLastPage(3), and
		// loadMore then never asks for page 4.
		if(listComments.size() < PAGE_SIZE)
			mListView.setLastPage(nPage);
		mAdapter.addGoodCommentList(listComments);
		showListLayout(mAdapter.getCount());

		mListView.onRefreshComplete();
		// Makes the page just loaded the current one. After a page 1 reply that followed reset, no
		// page is pending, so the current page stays 1.
		mListView.onLoadMoreComplete();
	}

	public void onClickHeader(View view)
	{
		if(mListView != null)
			mListView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// the first row of the list is the header
		int nIndex = position - 1;
		// Position 0 gives -1 and is ignored, as is any position past the adapter's last row.
		if(nIndex < 0 || nIndex > mAdapter.getCount() - 1) return;

		GoodCommentEntity commentInfo = mAdapter.getItem(nIndex);
		Intent intent = new Intent(this, NewDetailActivity.class);
		intent.putExtra("id", commentInfo.nId);
		intent.putExtra("title", commentInfo.strArticleTitle);
		startActivity(intent);
	}
}
