/*
 * Backs a list view with the user's liked comments, kept in the adapter's own ArrayList rather
 * than ArrayAdapter's internal storage, so getCount, getItem and getView all read that list. Rows
 * are inflated once, their text views are cached in a GoodCommentInfoCache stored as the row's
 * tag, and recycled rows reuse it. setGoodCommentList and addGoodCommentList refresh the view;
 * addGoodComment and clear do not.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.model.GoodCommentEntity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

import java.util.ArrayList;

/**
 * 我赞过的评论条目
 * 
 */
public class GoodCommentsListItemAdapter extends
		ArrayAdapter<GoodCommentEntity> {

	/** 全局的Activity对象 */
	private Activity mActivity;

	/** 赞过的评论数据列表 */
	private ArrayList<GoodCommentEntity> mGoodCommentList;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            Activity
	 */
	public GoodCommentsListItemAdapter(Activity activity) {
		// Resource id 0 is passed because getView inflates its own layout, so the base class never
		// inflates by resource.
		super(activity, 0);
		mActivity = activity;
	}

	/**
	 * 设置数据列表
	 * 
	 * @param goodCommentList
	 *            数据列表
	 * 
	 * @return void 返回类型
	 */
	public void setGoodCommentList(ArrayList<GoodCommentEntity> goodCommentList) {
		// The reference is kept, not copied, so later adds through the adapter also change the
		// caller's list; null is allowed and gives zero rows.
		mGoodCommentList = goodCommentList;
		notifyDataSetChanged();
	}

	/**
	 * 添加列表
	 * 
	 * @param goodCommentList
	 *            数据列表
	 * 
	 * @return void 返回类型
	 */
	public void addGoodCommentList(ArrayList<GoodCommentEntity> goodCommentList) {
		if (goodCommentList != null) {
			if (mGoodCommentList != null) {
				// Appends in order: with 3 held and 2 passed, the list grows to 5 and the view
				// refreshes once after the loop. When nothing is held yet, the passed list itself
				// is adopted.
				int nLen = goodCommentList.size();
				for (int i = 0; i < nLen; i++) {
					mGoodCommentList.add(goodCommentList.get(i));
				}

				notifyDataSetChanged();
			} else {
				setGoodCommentList(goodCommentList);
			}
		}
	}

	/**
	 * 获取列表
	 * 
	 * @return ArrayList<GoodCommentEntity> 返回类型
	 */
	public ArrayList<GoodCommentEntity> getCommentList() {
		return mGoodCommentList;
	}

	/**
	 * 添加评论
	 * 
	 * @param goodCommentInfo
	 *            评论
	 * 
	 * @return void 返回类型
	 */
	public void addGoodComment(GoodCommentEntity goodCommentInfo) {
		// Doesn't call notifyDataSetChanged, so the new row shows only after a later refresh.
		if (mGoodCommentList == null) {
			mGoodCommentList = new ArrayList<GoodCommentEntity>();
		}

		mGoodCommentList.add(goodCommentInfo);
	}

	@Override
	public void clear() {
		if (mGoodCommentList != null) {
			mGoodCommentList.clear();
		}
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks getItem and getView for no position
		// then.
		return mGoodCommentList == null ? 0 : mGoodCommentList.size();
	}

	@Override
	public GoodCommentEntity getItem(int position) {
		return mGoodCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodCommentInfoCache viewCache = null;
		if (convertView == null) {// 初始化
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.lvi_good_comment_item, null);
			viewCache = new GoodCommentInfoCache(convertView);
			// The tag carries the cache so a recycled row skips the findViewById lookups.
			convertView.setTag(viewCache);
		} else {
			viewCache = (GoodCommentInfoCache) convertView.getTag();
		}

		GoodCommentEntity goodCommentInfo = mGoodCommentList.get(position);

		// A null entry leaves the row's views as they are, so a recycled row keeps its earlier
		// text.
		if (goodCommentInfo != null) {
			TextView titleNameView = viewCache.commentTitleTextView;
			titleNameView.setText("标题：" + goodCommentInfo.strArticleTitle);
			SkinThemeUtil.setTextColor(titleNameView, "R.color.default_textcolor");

			TextView commentContentView = viewCache.commentContentTextView;
			commentContentView.setText(goodCommentInfo.strCommentContent);
			SkinThemeUtil.setBackgroundColor(
					convertView.findViewById(R.id.layoutCommentTitle),
					"R.color.good_comment_title");
			SkinThemeUtil.setTextColor(commentContentView,
					"R.color.good_comment_content");

			TextView userNameView = viewCache.commentUserNameTextView;
			userNameView.setText("发自：" + goodCommentInfo.strUserName);
		}

		return convertView;
	}

	/**
	 * 我赞过的评论列表的条目, 避免多次findviewById调用多次,提高效率
	 */
	public class GoodCommentInfoCache {

		/** 文章评论标题TextView */
		public TextView commentTitleTextView;
		/** 评论内容TextView */
		public TextView commentContentTextView;
		/** 评论用户TextView */
		public TextView commentUserNameTextView;

		/**
		 * 构造函数
		 * 
		 * @param baseView
		 *            View
		 */
		public GoodCommentInfoCache(View baseView) {
			commentTitleTextView = (TextView) baseView
					.findViewById(R.id.comment_title);
			commentContentTextView = (TextView) baseView
					.findViewById(R.id.comment_content);
			commentUserNameTextView = (TextView) baseView
					.findViewById(R.id.comment_name);
		}
	}
}
