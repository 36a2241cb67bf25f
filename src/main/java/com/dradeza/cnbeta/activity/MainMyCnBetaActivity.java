/*
 * Shows the "my cnBeta" page as one rounded-corner list of three rows (favourites, recently read,
 * my comments) built in onCreate, with header colours applied in initTheme, and each tap opens the
 * matching screen by position.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.CallBackActivity;
import com.dradeza.cnbeta.adapter.IconItemListAdapter;
import com.dradeza.cnbeta.listview.CornerListView;
import com.dradeza.cnbeta.model.IconItemInfo;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.MiscUtil;

import java.util.ArrayList;

public class MainMyCnBetaActivity extends CallBackActivity implements AdapterView.OnItemClickListener{
	
	private CornerListView mMyCnBetaList = null;
	private IconItemListAdapter mAdapter;
	private ArrayList<IconItemInfo> mItems;
	
	@Override
	public void initTheme() {
		super.initTheme();
		
		// Header and splitter backgrounds are given to SkinThemeUtil as colour-name strings rather
		// than resolved colour values.
		LinearLayout layout = (LinearLayout)findViewById(R.id.headerLayout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.header_background");
		layout = (LinearLayout)findViewById(R.id.headerSplitterLayout);
		SkinThemeUtil.setBackgroundColor(layout, "R.color.header_splittercolor");
		
		CornerListView list = (CornerListView)findViewById(R.id.mycnBetaList);
		SkinThemeUtil.setRoundCornerListViewTheme(list);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mycnbeta);
		init("我的cnBeta");
		
		IconItemInfo itemInfo;				
		mMyCnBetaList = (CornerListView) super.findViewById(R.id.mycnBetaList);
		// Row order fixes the positions onItemClick maps: 0 favourites, 1 recently read, 2 my
		// comments.
		mItems = new ArrayList<IconItemInfo>();
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.nofavored;
		itemInfo.strText = "我的收藏";
		mItems.add(itemInfo);
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.read_setting;
		itemInfo.strText = "最近浏览";
		mItems.add(itemInfo);	
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.comment_setting;
		itemInfo.strText = "我的评论";
		mItems.add(itemInfo);		
		mAdapter = new IconItemListAdapter(this);
		mAdapter.setIconList(mItems);	
		mMyCnBetaList.setAdapter(mAdapter);
		mMyCnBetaList.setOnItemClickListener(this);		
		MiscUtil.setListViewHeight(mMyCnBetaList);		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent is not checked because only this one list has this activity as its click
		// listener; positions outside 0 to 2 do nothing.
		if (position == 0) {
			startActivity("MyFavorNewsActivity");
		}else if (position == 1) {
			startActivity("MyReadedNewsActivity");
		}else if (position == 2) {
			startActivity("MyCommentedNewsActivity");
		}
	}
}
