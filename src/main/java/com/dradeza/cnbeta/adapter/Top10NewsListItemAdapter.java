/*
 * Shows top-ten news lists from an ArrayList of TitleEntity held by the adapter, in which each
 * entry is either a section header (bIsSplit set) or a news title. Every row inflates one layout
 * holding both a header area and a news area. getView shows one area and hides the other, so a
 * recycled row can serve either kind of entry. Colors are looked up from the current skin theme
 * through resource-name strings instead of resource ids.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.model.TitleEntity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

import java.util.ArrayList;

public class Top10NewsListItemAdapter extends ArrayAdapter<TitleEntity> {
	/**
	 * Null until setTop10NewsList, addTop10NewsList or addTop10News supplies a list; getCount
	 * treats null as empty.
	 */
	private ArrayList<TitleEntity> mTitleEntityList;
	private Activity mActivity;

	public Top10NewsListItemAdapter(Activity activity) {
		super(activity, 0);
		mActivity = activity;
	}

	/**
	 * Keeps the caller's list object itself as the data, then redraws.
	 */
	public void setTop10NewsList(ArrayList<TitleEntity> newTitleList) {
		mTitleEntityList = newTitleList;
		notifyDataSetChanged();
	}

	/**
	 * Appends each title in order and redraws once; with no list held yet, the given list object
	 * is adopted instead. Null input is ignored.
	 */
	public void addTop10NewsList(ArrayList<TitleEntity> newTitleList) {
		if (newTitleList == null) {
			return;
		}
		if (mTitleEntityList != null) {
			for (int i = 0; i < newTitleList.size(); i++) {
				mTitleEntityList.add(newTitleList.get(i));
			}

			notifyDataSetChanged();
		} else {
			setTop10NewsList(newTitleList);
		}
	}

	public ArrayList<TitleEntity> getTop10NewsList() {
		return mTitleEntityList;
	}

	/**
	 * Neither addTop10News nor clear calls notifyDataSetChanged, so the screen catches up only at
	 * a later notify.
	 */
	public void addTop10News(TitleEntity titleInfo) {
		if (mTitleEntityList == null) {
			mTitleEntityList = new ArrayList<TitleEntity>();
		}

		mTitleEntityList.add(titleInfo);
	}

	public void clear() {
		if (mTitleEntityList != null) {
			mTitleEntityList.clear();
		}
	}

	public int getCount() {
		return mTitleEntityList == null ? 0 : mTitleEntityList.size();
	}

	public TitleEntity getItem(int position) {
		return mTitleEntityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Attached to each row as its tag so recycled rows skip the view lookups.
	 */
	public class Top10NewsTitleInfoCache {
		public TextView top10_catalogueTextView;
		public LinearLayout layoutCatalogueView;
		public LinearLayout layoutNewsView;
		public TextView top10_news_titleTextView;

		public Top10NewsTitleInfoCache(View baseView) {
			layoutCatalogueView = (LinearLayout) baseView
					.findViewById(R.id.layout_catalog);
			layoutNewsView = (LinearLayout) baseView
					.findViewById(R.id.layout_news);
			top10_catalogueTextView = (TextView) baseView
					.findViewById(R.id.top10_catalogue);
			top10_news_titleTextView = (TextView) baseView
					.findViewById(R.id.top10_news_title);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Top10NewsTitleInfoCache viewCache = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			convertView = inflater.inflate(R.layout.lvi_top10_item, null);

			viewCache = new Top10NewsTitleInfoCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (Top10NewsTitleInfoCache) convertView.getTag();
		}

		// Indexed straight into the held list, relying on getCount having counted this position.
		TitleEntity titleInfo = mTitleEntityList.get(position);
		if (titleInfo != null) {
			// Both branches set the visibility of both areas, because a recycled row may last have
			// shown the other kind of entry.
			if (titleInfo.bIsSplit) {
				viewCache.layoutCatalogueView.setVisibility(View.VISIBLE);
				viewCache.layoutNewsView.setVisibility(View.GONE);
				// The color is named by a string such as "R.color.good_comment_title" and resolved
				// through SkinThemeUtil, so it follows the active skin.
				SkinThemeUtil.setBackgroundColor(
						viewCache.layoutCatalogueView,
						"R.color.good_comment_title");

				// The IN_WEEK codes are the weekly lists (controversial, popular, recommended). The
				// IN_MONTH codes are the monthly controversial and popular lists. Any other code
				// sets no header text.
				if (titleInfo.nCatalogue == TitleEntity.TOP_DEBATE_IN_WEEK) {
					viewCache.top10_catalogueTextView.setText("本周十大争论新闻");
				} else if (titleInfo.nCatalogue == TitleEntity.TOP_HOT_IN_WEEK) {
					viewCache.top10_catalogueTextView.setText("本周十大人气新闻");
				} else if (titleInfo.nCatalogue == TitleEntity.TOP_RECOMMEND_IN_WEEK) {
					viewCache.top10_catalogueTextView.setText("本周十大推荐新闻");
				} else if (titleInfo.nCatalogue == TitleEntity.TOP_DEBATE_IN_MONTH) {
					viewCache.top10_catalogueTextView.setText("本月十大争论新闻");
				} else if (titleInfo.nCatalogue == TitleEntity.TOP_HOT_IN_MONTH) {
					viewCache.top10_catalogueTextView.setText("本月十大人气新闻");
				}
			} else {
				viewCache.layoutCatalogueView.setVisibility(View.GONE);
				viewCache.layoutNewsView.setVisibility(View.VISIBLE);
				// News rows set both the title text and its themed color every time, so nothing
				// from a row's previous entry remains.
				viewCache.top10_news_titleTextView.setText(titleInfo.strTitle);
				SkinThemeUtil.setTextColor(viewCache.top10_news_titleTextView,
						"R.color.main_textcolor");
			}
		}

		return convertView;
	}
}
