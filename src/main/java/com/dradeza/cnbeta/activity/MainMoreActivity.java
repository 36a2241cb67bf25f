/*
 * Builds the "more" tab from two rounded-corner lists, settings and about. onCreate fills each
 * list with icon and text rows through its own IconItemListAdapter. Taps on either list lead to
 * other screens, the feedback service, an app-market page or an offers wall. onItemClick tells the
 * lists apart by comparing the parent view with the stored list fields, then picks the target by
 * row position. The about list gains a recommendation row only when DataCenter's mbOpenAd flag is
 * set, which shifts every later row down by one, so onItemClick reads the same flag to decode
 * positions.
 */
package com.dradeza.cnbeta.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.feedback.UMFeedbackService;
import com.quararex.lib.ui.MessageBox;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.adapter.IconItemListAdapter;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.CornerListView;
import com.dradeza.cnbeta.model.IconItemInfo;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.MiscUtil;
import com.waps.AppConnect;

import java.util.ArrayList;

public class MainMoreActivity extends BaseTabActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * mAdapter and mItems are reused for both lists; after onCreate they point at the about list's
	 * adapter and rows, while the settings list keeps its own adapter through setAdapter.
	 */
	private CornerListView mSettingList = null;
	private IconItemListAdapter mAdapter;
	private ArrayList<IconItemInfo> mItems;
	
	private CornerListView mAboutList = null;
	
	@Override
	public void initTheme() {
		super.initTheme();
		// Looks the lists up by id instead of using the fields, so theming does not rely on
		// onCreate having assigned them.
		CornerListView list = (CornerListView)findViewById(R.id.settingList);
		SkinThemeUtil.setRoundCornerListViewTheme(list);
		list = (CornerListView)findViewById(R.id.aboutList);
		SkinThemeUtil.setRoundCornerListViewTheme(list);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_more);
		
		IconItemInfo itemInfo;
		
		// Create setting
		mSettingList = (CornerListView) super.findViewById(R.id.settingList);
		// Row order here fixes the positions onItemClick matches: 0 system, 1 reading, 2 comment,
		// 3 skin, 4 Weibo binding.
		mItems = new ArrayList<IconItemInfo>();
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.system_setting;
		itemInfo.strText = "系统设置";
		mItems.add(itemInfo);
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.read_setting;
		itemInfo.strText = "阅读设置";
		mItems.add(itemInfo);	
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.comment_setting;
		itemInfo.strText = "评论设置";
		mItems.add(itemInfo);
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.read_setting;
		itemInfo.strText = "皮肤主题";
		mItems.add(itemInfo);	
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.share;
		itemInfo.strText = "微博绑定";
		mItems.add(itemInfo);	
		mAdapter = new IconItemListAdapter(this);
		mAdapter.setIconList(mItems);	
		mSettingList.setAdapter(mAdapter);
		mSettingList.setOnItemClickListener(this);
		MiscUtil.setListViewHeight(mSettingList);
		
		// Create about
		mAboutList = (CornerListView) super.findViewById(R.id.aboutList);
		mItems = new ArrayList<IconItemInfo>();
		
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.comment;
		itemInfo.strText = "意见反馈";
		mItems.add(itemInfo);
		
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.write_comment;
		itemInfo.strText = "评价我们";
		mItems.add(itemInfo);		
		
		// With mbOpenAd set the rows are feedback, rate, recommend, about, thanks (five rows);
		// without it, about and thanks move up to positions 2 and 3.
		if (DataCenter.getInstance().mbOpenAd) {
			itemInfo = new IconItemInfo();
			itemInfo.nIconResId = R.drawable.recommend;
			itemInfo.strText = "精品推荐";
			mItems.add(itemInfo);	
		}
		
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.about;
		itemInfo.strText = "关于我们";
		mItems.add(itemInfo);
		
		itemInfo = new IconItemInfo();
		itemInfo.nIconResId = R.drawable.acknowledge;
		itemInfo.strText = "致谢";
		mItems.add(itemInfo);		
		
		mAdapter = new IconItemListAdapter(this);
		mAdapter.setIconList(mItems);	
		mAboutList.setAdapter(mAdapter);
		mAboutList.setOnItemClickListener(this);		
		MiscUtil.setListViewHeight(mAboutList);		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Comparing by reference works because both lists registered this activity as their
		// listener and the fields hold those same views.
		if (parent == mSettingList) {
			if (position == 0) {
				startActivity("SystemSettingActivity");
			}else if (position == 1) {
				startActivity("ReadingSettingActivity");
			}else if (position == 2) {
				startActivity("CommentSettingActivity");
			} else if (position == 3){
				startActivity("SkinListActivity");
			} else if (position == 4) {
				startActivity("WeiboAccountActivity");
			}
		}else if (parent == mAboutList) {
			if (position == 0) { //友盟反馈
				UMFeedbackService.openUmengFeedbackSDK(this);
			} else if (position == 1) {
				// Opens the app's store listing through the market: scheme; a device with no app
				// to handle it throws ActivityNotFoundException, which is shown as a toast.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.dradeza.cnbeta")));
				} catch (ActivityNotFoundException anfe) {
					MessageBox.showToast(getApplicationContext(), "您还没有安装任何市场吧");
				}
			}
			
			// Positions 0 and 1 were handled above and match neither branch here. Example: with
			// ads on, tapping position 3 opens AboutUsActivity; with ads off, that row sits at 2
			// and position 3 opens the acknowledgement screen.
			if (DataCenter.getInstance().mbOpenAd) {
				if (position == 2) {
					AppConnect.getInstance(this).showOffers(this);
				}  else if (position == 3) {
					Intent intent = new Intent(this, AboutUsActivity.class);
					startActivity(intent);
				}else if (position == 4) {
					startActivity("AcknowledgeActivity");
				} 
			}else {
				if (position == 2) {
					Intent intent = new Intent(this, AboutUsActivity.class);
					startActivity(intent);
				}else if (position == 3) {
					startActivity("AcknowledgeActivity");
				} 				
			}
		}
	}
}
