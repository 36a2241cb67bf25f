/*
 * Shows a single, non-paged list of top-ten articles with pull-to-refresh. Loads go through
 * TaskUtil.getTop10News with this activity as the callback target. onSuccessCallBack replaces the
 * adapter's whole content with the returned list, and onFailedCallBack stops the refresh indicator
 * and shows the failed layout. The refresh button, a pull gesture and the first load in onCreate
 * all reach getTop10News and differ only in the refresh flag.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quararex.lib.ui.MessageBox;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.Top10NewsListItemAdapter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.TitleEntity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.TaskUtil;

import java.util.ArrayList;
import java.util.Map;

public class MainTop10Activity extends PageListActivity {
	
	protected Top10NewsListItemAdapter mAdapter = null;
	
	@Override
	protected void onBtnRefresh() {	
		super.onBtnRefresh();
		// Passes true, as a pull refresh does; only the first load in onCreate passes false.
		getTop10News(true);		
	}
	
	public void onClickHeader(View view) {
		// Tapping the header scrolls back to the first row; the null check guards against
		// mListView not yet being set.
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}
	
	@Override
	public void initTheme() {
		super.initTheme();
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.headerLayout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.header_background");
		layout = (LinearLayout)findViewById(R.id.headerSplitterLayout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.header_splittercolor");
		
		DragRefreshListView list = (DragRefreshListView)findViewById(R.id.listview);
		SkinThemeUtil.setListViewTheme(list);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_top10, "");
		
		mAdapter = new Top10NewsListItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Resets the list's own state before reloading.
				mListView.reset();
				getTop10News(true);
			}
		});
		
		mListView.setFastScrollEnabled(true);
		getTop10News(false);
	}
	
	private void getTop10News(boolean bRefresh) {
		TaskUtil.getTop10News(this, this, bRefresh);
	}
	
	public void onFailedCallBack(Map<String, Object> mapData) {
		mListView.onRefreshComplete();
		MessageBox.showToast(this, "获取列表失败");
		showFailedLayout("获取列表失败");
	}

	public void onSuccessCallBack(Map<String, Object> mapData) {
		// The result sits under the "list" key; a null entry leaves the screen unchanged.
		ArrayList<TitleEntity> listTop10News = (ArrayList<TitleEntity>)mapData.get("list");
		if (listTop10News != null) {
			// Clearing first keeps a refresh from appending the new ten after the previous ten.
			mAdapter.clear();
			mAdapter.addTop10NewsList(listTop10News);
			showListLayout(listTop10News.size());
			mListView.onRefreshComplete();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		
		// Position 0 is not a data row, so positions are shifted by one: position 1 opens adapter
		// item 0, and the bounds check drops taps on position 0 or past the last item.
		int nIndex = position - 1;		
		if (nIndex >= 0 && nIndex <= (mAdapter.getCount() - 1))
		{
			TitleEntity lvInfo = mAdapter.getItem(nIndex);
			if (lvInfo != null) {
				Intent intent = new Intent(this, NewDetailActivity.class);
				intent.putExtra("id", lvInfo.nId);
				intent.putExtra("title", lvInfo.strTitle);
				startActivity(intent);
			}
		}
	}
	
}
