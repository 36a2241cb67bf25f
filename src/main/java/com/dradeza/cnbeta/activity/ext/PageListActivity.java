/*
 * Drives a list screen that shows exactly one of four panels (loading, failed, no-record or list)
 * plus a separate loading-more footer, and paints each panel with skin colours looked up by
 * resource name through SkinThemeUtil. setContentView(int, String) must run before any show
 * method, because it binds the panel fields those methods dereference and then shows the loading
 * panel. Subclasses then call showListLayout or showFailedLayout when their data arrives. Either
 * refresh button returns the screen to loading and resets the list view.
 */
package com.dradeza.cnbeta.activity.ext;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.theme.SkinThemeUtil;

import java.util.ArrayList;
import java.util.Map;

public class PageListActivity extends CallBackActivity implements
		AdapterView.OnItemClickListener {
	protected LinearLayout mNoRecordLayout = null;
	protected LinearLayout mFailedLayout = null;
	protected LinearLayout mLoadingLayout = null;
	protected LinearLayout mListLayout = null;
	protected LinearLayout mLoadingMoreLayout = null;

	protected DragRefreshListView mListView = null;
	protected Button btnFailedRefresh = null;
	protected Button btnNoRecordRefresh = null;

	protected boolean bRefresh = false;
	protected ArrayList<Boolean> listRefresh = new ArrayList<Boolean>();

	/**
	 * Runs from the base setContentView(int), before the panel fields are bound, so it finds its
	 * views by id itself instead of using those fields.
	 */
	@Override
	protected void initTheme() {
		{
			// 标题背景
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
			SkinThemeUtil.setBackgroundColor(headerLayout,
					"R.color.header_background");
		}
		{
			// 标题分割线
			LinearLayout headerSplitterLayout = (LinearLayout) findViewById(R.id.headerSplitterLayout);
			SkinThemeUtil.setBackgroundColor(headerSplitterLayout,
					"R.color.header_splittercolor");
		}
		DragRefreshListView listView = (DragRefreshListView) this
				.findViewById(R.id.listview);
		SkinThemeUtil.setListViewTheme(listView);

		SkinThemeUtil.setFourCornerButtonTheme(this, R.id.btnFailedRefresh);
		SkinThemeUtil.setFourCornerButtonTheme(this, R.id.btnNoRecordRefresh);

	}

	/**
	 * The layout must contain every panel, the failed-refresh button and the list view with these
	 * ids; only the no-record refresh button may be absent.
	 */
	public void setContentView(int layoutResId, String strTitle) {
		setContentView(layoutResId);
		mFailedLayout = (LinearLayout) this.findViewById(R.id.failed_layout);
		mNoRecordLayout = (LinearLayout) this.findViewById(R.id.norecord_layout);
		mLoadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		mListLayout = (LinearLayout) this.findViewById(R.id.list_layout);
		mLoadingMoreLayout = (LinearLayout) this.findViewById(R.id.layout_loading_more);
		
		// A clickable panel consumes touches that land on it, so they do not fall through to views
		// underneath.
		mFailedLayout.setClickable(true);
		mNoRecordLayout.setClickable(true);
		mListLayout.setClickable(true);

		btnFailedRefresh = (Button) this.findViewById(R.id.btnFailedRefresh);
		btnFailedRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnRefresh();
			}
		});
		btnNoRecordRefresh = (Button) this
				.findViewById(R.id.btnNoRecordRefresh);
		if (btnNoRecordRefresh != null) {
			btnNoRecordRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnRefresh();
				}
			});

		}

		mListView = (DragRefreshListView) this.findViewById(R.id.listview);
		// A zero hint is transparent, so the themed background stays visible while the list
		// scrolls.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		this.showLoadingLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public DragRefreshListView getListView() {
		return mListView;
	}

	protected void showLoadingLayout() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListLayout.setVisibility(View.GONE);
		mNoRecordLayout.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.GONE);
		// Only this state hides the loading-more footer; the failed and list states leave it as it
		// was.
		mLoadingMoreLayout.setVisibility(View.GONE);
		SkinThemeUtil.setBackgroundColor(this.mLoadingLayout,"R.color.main_background");
		final TextView txLoading = (TextView) this.findViewById(R.id.loading_text);
		SkinThemeUtil.setTextColor(txLoading,"R.color.main_textcolor");
		
	}

	protected void showFailedLayout(String strFailedText) {
		mLoadingLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.GONE);
		mNoRecordLayout.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.VISIBLE);
		SkinThemeUtil.setBackgroundColor(mFailedLayout,"R.color.main_background");
		
		TextView txFailed = (TextView) this.findViewById(R.id.failed_textview);
		if (txFailed != null) {
			txFailed.setText(strFailedText);
			SkinThemeUtil.setTextColor(txFailed,"R.color.main_textcolor");
		}
	}

	/**
	 * The count only picks the panel: 0 shows the no-record panel, while for example 5 shows the
	 * list panel.
	 */
	protected void showListLayout(int nListItemCount) {
		mFailedLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		if (nListItemCount == 0) {
			mListLayout.setVisibility(View.GONE);
			mNoRecordLayout.setVisibility(View.VISIBLE);
			SkinThemeUtil.setBackgroundColor(mNoRecordLayout,"R.color.main_background");

			TextView txNoRecord = (TextView) this.findViewById(R.id.norecord_textview);
			if (txNoRecord != null) {
				SkinThemeUtil.setTextColor(txNoRecord,"R.color.main_textcolor");
			}
		} else {
			mListLayout.setVisibility(View.VISIBLE);
			mNoRecordLayout.setVisibility(View.GONE);
			SkinThemeUtil.setBackgroundColor(mListLayout,"R.color.main_background");
		}
	}

	protected void showLoadingMoreLayout(boolean bShow) {
		if (bShow) {
			mLoadingMoreLayout.setVisibility(View.VISIBLE);
		} else {
			mLoadingMoreLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailedCallBack(Map<String, Object> mapData) {
	}

	/**
	 * Shared by both refresh buttons: the loading panel is shown first, then the list view is
	 * reset.
	 */
	protected void onBtnRefresh() {
		showLoadingLayout();
		mListView.reset();
	}
}
