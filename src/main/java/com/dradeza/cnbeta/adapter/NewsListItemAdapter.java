/*
 * Shows articles in a list view from an ArticleEntityList the adapter holds itself, with getCount,
 * getItem and getView reading that list. On each bind it reads a title-list preference, asks the
 * shared database whether the article was read or favored, and fills whichever cached views the
 * row's layout provides. Read titles get a fixed color and a prefix, tapping the catalog icon
 * opens a topic list through the hosting BaseTabActivity, and read, comment and recommendation
 * counts turn red past fixed thresholds. setArticleList and addArticleList refresh the view; add
 * and clear do not.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.lib.util.ImageDownloader;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;

/**
 * 新闻列表
 * 
 * 
 */
public class NewsListItemAdapter extends ArrayAdapter<ArticleEntity> {

	/** 全局的Activity */
	private Activity mActivity;

	/** 数据列表 */
	private ArticleEntityList mArticleList;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            activity
	 */
	public NewsListItemAdapter(Activity activity) {
		// Resource id 0 is passed because getView picks and inflates its own layout.
		super(activity, 0);

		mActivity = activity;
	}

	/**
	 * 设置数据列表
	 * 
	 * @param articleList
	 *            数据列表
	 * 
	 * @return void 返回类型
	 */
	public void setArticleList(ArticleEntityList articleList) {
		// The list object is held, not copied; null is allowed and shows no rows.
		mArticleList = articleList;
		notifyDataSetChanged();
	}

	/**
	 * 添加数据列表
	 * 
	 * @param articleList
	 *            数据列表
	 * 
	 * @return void 返回类型
	 */
	public void addArticleList(ArticleEntityList articleList) {
		if (articleList != null) {
			if (mArticleList != null) {
				// Appends each item in order and refreshes once after the loop; with nothing held
				// yet, the incoming list is adopted as the held one.
				int nLen = articleList.size();
				for (int i = 0; i < nLen; i++) {
					mArticleList.addArticile(articleList.getItem(i));
				}

				notifyDataSetChanged();
			} else {
				setArticleList(articleList);
			}
		}
	}

	/**
	 * 获取数据列表
	 * 
	 * @return ArticleEntityList 返回类型
	 */
	public ArticleEntityList getArticleList() {
		return mArticleList;
	}

	/**
	 * 添加数据
	 * 
	 * @param articleInfo
	 *            文章内容
	 * 
	 * @return void 返回类型
	 */
	public void add(ArticleEntity articleInfo) {
		// No refresh follows, so the new article appears only after a later notifyDataSetChanged.
		if (mArticleList == null) {
			// 初始化类型
			mArticleList = new ArticleEntityList();
		}

		mArticleList.addArticile(articleInfo);
	}

	/**
	 * 删除所有列表数据
	 * 
	 * @return void 返回类型
	 */
	public void clear() {
		if (mArticleList != null) {
			mArticleList.clear();
		}
	}

	/**
	 * 获取新闻数量
	 * 
	 * @return int 返回类型
	 */
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are asked for no position before
		// data arrives.
		return mArticleList == null ? 0 : mArticleList.size();
	}

	/**
	 * 获取项
	 * 
	 * @return ArticleEntity 返回类型
	 */
	public ArticleEntity getItem(int position) {
		return mArticleList.getItem(position);
	}

	/**
	 * 获取项ID
	 * 
	 * @return long 返回类型
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取文章视图
	 * 
	 * @return View 返回类型
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// A missing preference comes back null and defaults to title-list mode.
		Boolean bTitleListMode = PrefUtil.getPreferBoolean("bTitleNodeList");
		if (bTitleListMode == null) {
			bTitleListMode = true;
		}

		LayoutInflater inflater = LayoutInflater.from(mActivity);

		ArticleInfoCache viewCache = null;
		if (convertView == null) {// 初始化
			// The mode only chooses the layout when a row is first inflated; a recycled row keeps
			// the layout it was built with.
			if (bTitleListMode)
				convertView = inflater.inflate(R.layout.lvi_title_news_item,
						null);
			else
				convertView = inflater.inflate(R.layout.lvi_news_item, null);

			// The two layouts need not hold the same ids, and findViewById yields null for an
			// absent one, which is why every cached view is null-checked below.
			viewCache = new ArticleInfoCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ArticleInfoCache) convertView.getTag();
		}

		// 获取文章数据项
		final ArticleEntity articleInfo = mArticleList.getItem(position);

		if (articleInfo != null) {
			boolean bIsFavored = false;
			boolean bIsReaded = false;
			// Without a database both flags stay false, so the row shows as unread and not
			// favored.
			AppDBHelper db = DataCenter.getInstance().getDB();
			if (db != null) {
				bIsFavored = db.isArticleFavored(articleInfo.nId);
				bIsReaded = db.isArticleReaded(articleInfo.nId);
			}

			String strArticleTitle = articleInfo.strTitle;
			// 已阅读的文章标题置灰并加前缀
			if (viewCache.newsNameTextView != null) {
				// The read state is rewritten on every bind, so a recycled row never keeps the
				// previous article's color or prefix.
				if (bIsReaded) {
					viewCache.newsNameTextView.setTextColor(0xff97b2d5);
					strArticleTitle = "[已读]" + articleInfo.strTitle;
				} else
					SkinThemeUtil.setTextColor(viewCache.newsNameTextView,
							"R.color.listview_textcolor");

				viewCache.newsNameTextView.setText(strArticleTitle);
			}

			String strImageUrl = articleInfo.strCatalogImage;
			if (!TextUtils.isEmpty(strImageUrl)) {
				ImageView newIconImageView = viewCache.newsIconImageView;
				if (newIconImageView != null) {
					// Passes the image URL and a fixed SD-card directory to ImageDownloader for
					// this row's icon.
					ImageDownloader.setImageView(mActivity, newIconImageView,
							strImageUrl, "/sdcard/cnbetaReader/image/");

					newIconImageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 跳转至主题界面
									Bundle params = new Bundle();
									// articleInfo is final so this listener can capture it; each
									// bind installs a new listener, replacing the one from a
									// recycled row. The cast requires the adapter's activity to be
									// a BaseTabActivity.
									params.putString("id", articleInfo.strCatalogID);
									params.putString("title", articleInfo.strCatalogName);
									((BaseTabActivity)mActivity).startActivity(
									"TopicNewsListActivity", params);
								}
							});
				}
			} else if (viewCache.newsIconImageView != null) {
				// A recycled row drops the previous article's icon and topic link.
				viewCache.newsIconImageView.setImageDrawable(null);
				viewCache.newsIconImageView.setOnClickListener(null);
			}

			if (viewCache.newsFavorImageView != null) {
				// 是否被收藏
				if (bIsFavored) {
					// Shown only for favored articles and hidden with GONE otherwise, so it takes
					// no space when absent.
					viewCache.newsFavorImageView.setVisibility(View.VISIBLE);
					viewCache.newsFavorImageView.setOnClickListener(null);
				} else
					viewCache.newsFavorImageView.setVisibility(View.GONE);
			}

			// The detailed layout shows bare numbers; the title-list branch below adds text labels
			// around the same values.
			if (!bTitleListMode) {
				// 发布日期
				if (viewCache.newsPublishTimeTextView != null) {
					viewCache.newsPublishTimeTextView
							.setText(articleInfo.strPublishDate);

				}

				if (viewCache.newsReadTimesTextView != null) {// 阅读次数
					viewCache.newsReadTimesTextView.setText(String
							.valueOf(articleInfo.nReadTimes));

					// Read counts of 5000 or more are shown in opaque red: 5000 is red, 4999 keeps
					// the fixed default color.
					if (articleInfo.nReadTimes >= 5000)
						viewCache.newsReadTimesTextView.setTextColor(0xffff0000);
					else
						viewCache.newsReadTimesTextView.setTextColor(0xff767778);

				}

				if (viewCache.newsCommentsNumTextView != null) {// 评论次数
					viewCache.newsCommentsNumTextView.setText(String
							.valueOf(articleInfo.nCommentsTimes));

					if (articleInfo.nCommentsTimes >= 10)
						viewCache.newsCommentsNumTextView
								.setTextColor(0xffff0000);
					else
						viewCache.newsCommentsNumTextView
								.setTextColor(0xff767778);
				}

				if (viewCache.newsContentTextView != null) {// 内容
					viewCache.newsContentTextView
							.setText(articleInfo.strBriefContent);
				}

				if (viewCache.newsRecommendTimesTextView != null) {// 推荐次数

					// The recommendation test is strict while the comment test is not: 10 comments
					// turn red, but 10 recommendations stay in the default color; 11 turns red.
					if (articleInfo.nRecommendTimes > 10)
						viewCache.newsRecommendTimesTextView
								.setTextColor(0xffff0000);
					else
						viewCache.newsRecommendTimesTextView
								.setTextColor(0xff767778);

					viewCache.newsRecommendTimesTextView.setText(String
							.valueOf(articleInfo.nRecommendTimes));
				}
			} else {
				// 发布日期
				if (viewCache.newsPublishTimeTextView != null) {
					// Title-list mode prefixes the publish date with a label instead of showing it
					// bare.
					viewCache.newsPublishTimeTextView.setText("发表于"
							+ articleInfo.strPublishDate);
				}

				if (viewCache.newsReadTimesTextView != null) {// 阅读次数
					if (articleInfo.nReadTimes >= 5000)
						viewCache.newsReadTimesTextView.setTextColor(0xffff0000);
					else
						viewCache.newsReadTimesTextView.setTextColor(0xff767778);

					viewCache.newsReadTimesTextView.setText(String
							.valueOf(articleInfo.nReadTimes) + "次阅读");
				}

				if (viewCache.newsCommentsNumTextView != null) {// 评论次数
					if (articleInfo.nCommentsTimes >= 10)
						viewCache.newsCommentsNumTextView
								.setTextColor(0xffff0000);
					else
						viewCache.newsCommentsNumTextView
								.setTextColor(0xff767778);

					viewCache.newsCommentsNumTextView.setText("已有"
							+ String.valueOf(articleInfo.nCommentsTimes)
							+ "个评论");
				}

				if (viewCache.newsRecommendTimesTextView != null) {// 推荐次数

					if (articleInfo.nRecommendTimes > 10)
						viewCache.newsRecommendTimesTextView
								.setTextColor(0xffff0000);
					else
						viewCache.newsRecommendTimesTextView
								.setTextColor(0xff767778);

					viewCache.newsRecommendTimesTextView.setText(String
							.valueOf(articleInfo.nRecommendTimes) + "次推荐");
				}
			}

		}

		// When the entry is null the recycled row is returned unchanged.
		return convertView;
	}

	/**
	 * 文章列表的条目, 避免多次findviewById调用多次,提高效率
	 */
	public class ArticleInfoCache {

		/** 文章标题前边的Icon */
		public ImageView newsIconImageView;

		/** 文章标题TextView */
		public TextView newsNameTextView;

		/** 该新闻是否被收藏 */
		public ImageView newsFavorImageView;

		/** 新闻发布日期 */
		public TextView newsPublishTimeTextView;

		/** 新闻阅读次数 */
		public TextView newsReadTimesTextView;

		/** 新闻评论数 */
		public TextView newsCommentsNumTextView;

		/** 新闻推荐次数 */
		public TextView newsRecommendTimesTextView;

		/** 新闻内容 */
		public TextView newsContentTextView;

		/**
		 * 构造函数
		 * 
		 * @param baseView
		 *            View
		 */
		public ArticleInfoCache(View baseView) {

			newsIconImageView = (ImageView) baseView
					.findViewById(R.id.news_icon);

			newsNameTextView = (TextView) baseView.findViewById(R.id.news_name);

			// 是否被收藏
			newsFavorImageView = (ImageView) baseView
					.findViewById(R.id.new_favored);

			newsPublishTimeTextView = (TextView) baseView
					.findViewById(R.id.news_pub_date);

			newsReadTimesTextView = (TextView) baseView
					.findViewById(R.id.news_read_times);

			newsCommentsNumTextView = (TextView) baseView
					.findViewById(R.id.news_comments);

			newsRecommendTimesTextView = (TextView) baseView
					.findViewById(R.id.news_recommend_times);

			newsContentTextView = (TextView) baseView
					.findViewById(R.id.news_content);

		}
	}
}
