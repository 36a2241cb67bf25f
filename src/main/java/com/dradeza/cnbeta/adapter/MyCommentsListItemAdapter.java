/*
 * Shows the user's own comments in a list view, keeping them in a MyCommentsEntityList that
 * getCount, getItem and getView read instead of ArrayAdapter's internal storage. setMyCommentsList
 * replaces the held list and addMyCommentsList appends to it, both refreshing the view; add and
 * clear change the list without a refresh. Each row is inflated once, its three text views are
 * cached in a MyCommentsCache kept as the row's tag, and recycled rows reuse that cache.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quararex.lib.util.TimeHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.model.MyCommentsEntity;
import com.dradeza.cnbeta.model.MyCommentsEntityList;

import java.util.Date;

/**
 * 我的评论条目
 * 
 */
public class MyCommentsListItemAdapter extends ArrayAdapter<MyCommentsEntity> {

	/** 全局Activity */
	private Activity mActivity;

	/** 我的评论数据列表 */
	private MyCommentsEntityList mMyCommentsList;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            Activity
	 */
	public MyCommentsListItemAdapter(Activity activity) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(activity, 0);
		mActivity = activity;
	}

	/**
	 * 设置我的评论数据列表
	 * 
	 * @param myCommentsList
	 *            数据列表
	 * 
	 * @return void 返回类型
	 */
	public void setMyCommentsList(MyCommentsEntityList myCommentsList) {
		// The caller's list object is held as is, so later adds through this adapter also land in
		// it; null gives zero rows.
		mMyCommentsList = myCommentsList;

		notifyDataSetChanged();
	}

	/**
	 * 添加我的评论列表
	 * 
	 * @param myCommentsList
	 *            数据列表
	 * 
	 * @return void 返回类型
	 */
	public void addMyCommentsList(MyCommentsEntityList myCommentsList) {
		if (myCommentsList != null) {
			if (mMyCommentsList != null) {
				// Items are appended one by one in order and the view refreshes once at the end;
				// with nothing held yet, the passed list is adopted whole.
				int nLen = myCommentsList.size();
				for (int i = 0; i < nLen; i++) {
					mMyCommentsList.addMyComment(myCommentsList.getItem(i));
				}

				notifyDataSetChanged();
			} else {
				setMyCommentsList(myCommentsList);
			}
		}
	}

	/**
	 * 获取我的评论列列表
	 * 
	 * @return MyCommentsEntityList 返回类型
	 */
	public MyCommentsEntityList getMyCommentsList() {
		return mMyCommentsList;
	}

	/**
	 * 添加我的评论数据
	 * 
	 * @param myComment
	 *            我的评论数据
	 * 
	 * @return void 返回类型
	 */
	public void add(MyCommentsEntity myComment) {
		// The list is created lazily on first add, and no refresh is triggered, so callers refresh
		// afterwards.
		if (mMyCommentsList == null) {
			mMyCommentsList = new MyCommentsEntityList();
		}

		mMyCommentsList.addMyComment(myComment);
	}

	/**
	 * 删除所有数据
	 * 
	 * @return void 返回类型
	 */
	public void clear() {
		// Keeps the same list object and only empties it; the view isn't notified here.
		if (mMyCommentsList != null) {
			mMyCommentsList.clear();
		}
	}

	/**
	 * 获取我的评论item总个数
	 * 
	 * @return int 返回类型
	 */
	public int getCount() {
		// Zero rows for a null list keeps getItem and getView from being asked for any position
		// before data arrives.
		return mMyCommentsList == null ? 0 : mMyCommentsList.size();
	}

	/**
	 * 获取item
	 * 
	 * @return MyCommentsEntity 返回类型
	 */
	public MyCommentsEntity getItem(int position) {
		return mMyCommentsList.getItem(position);
	}

	/**
	 * 获取item id
	 * 
	 * @return long 返回类型
	 */
	public long getItemId(int position) {
		// The id is the position, so it isn't stable when items are inserted ahead of a row.
		return position;
	}

	/**
	 * 获取
	 * 
	 * @return View 返回类型
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCommentsCache viewCache = null;
		if (convertView == null) {// 初始化
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.lvi_mycomments_item, null);
			viewCache = new MyCommentsCache(convertView);
			// Storing the cache as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewCache);
		} else {
			viewCache = (MyCommentsCache) convertView.getTag();
		}

		MyCommentsEntity myComments = mMyCommentsList.getItem(position);

		// A null entry leaves the recycled row's earlier text in place.
		if (myComments != null) {
			TextView newsNameView = viewCache.newsNameTextView;
			newsNameView.setText(myComments.strTitle);

			TextView newsCommentTimeView = viewCache.newsCommentTimeTextView;
			// The stored comment time is turned into a Date and then a string by TimeHelper before
			// the label prefix is added.
			Date date = TimeHelper.intToDate(myComments.nCommentTime);
			String strDate = TimeHelper.dateToString(date, null);
			newsCommentTimeView.setText("评论时间：" + strDate);

			TextView contentsView = viewCache.newsCommentsTextView;
			contentsView.setText(myComments.strContent);
		}

		return convertView;
	}

	/**
	 * 我的评论列表Item, 避免多次findviewById调用多次,提高效率
	 */
	public class MyCommentsCache {

		/** 文章标题TextView */
		public TextView newsNameTextView;

		/** 评论时间TextView */
		public TextView newsCommentTimeTextView;

		/** 我的评论内容TextView */
		public TextView newsCommentsTextView;

		/**
		 * 构造函数
		 * 
		 * @param baseView
		 *            View
		 */
		public MyCommentsCache(View baseView) {

			newsNameTextView = (TextView) baseView.findViewById(R.id.news_name);
			newsCommentTimeTextView = (TextView) baseView
					.findViewById(R.id.comments_time);
			newsCommentsTextView = (TextView) baseView
					.findViewById(R.id.news_comments);
		}
	}
}
