/*
 * Builds five bottom tabs, each with its own activity, and sends outside events into them. A
 * skin-change broadcast makes every tab that is a MultiActivityTab refresh. The receiver is
 * registered in onCreate and removed in onDestroy. Launch and re-entry intents pass through
 * showDestination, which can open a sub-page of the More tab. The back key first pops a tab's own
 * stack, and only then falls to the default handling.
 */
package com.dradeza.cnbeta.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.tab.MultiActivityTab;
import com.dradeza.cnbeta.tab.ScrollableTabActivity;

/**
 * 页面：主界面，底部五个TAB
 */
public class MainActivity extends ScrollableTabActivity {
	/**
	 * Index of the fifth addTab call in onCreate. It must follow the order of those calls.
	 */
	private static final int TAB_MORE = 4;

	private BroadcastReceiver mSkinChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// titleList and activityManager are inherited from the tab base class. Tabs that are
			// not a MultiActivityTab are skipped.
			for (String strTitle : titleList) {
				Activity tab = activityManager.getActivity(strTitle);
				if (tab instanceof MultiActivityTab) {
					((MultiActivityTab) tab).refresh();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened from a notification, the process may be new and the data center not set up.
		if (DataCenter.getInstance().getApplicationContext() == null) {
			DataCenter.getInstance().init(getApplicationContext());
		}

		addTab("首页", R.drawable.tab_home_off, R.drawable.tab_home_on, new Intent(this, TabHomeActivity.class));
		addTab("Top10", R.drawable.tab_top10_off, R.drawable.tab_top10_on, new Intent(this, TabTop10Activity.class));
		addTab("精彩评论", R.drawable.tab_comment_off, R.drawable.tab_comment_on, new Intent(this, TabCommentActivity.class));
		addTab("我的cnBeta", R.drawable.tab_mycnbeta_off, R.drawable.tab_mycnbeta_on, new Intent(this, TabMyCnBetaActivity.class));
		addTab("更多", R.drawable.tab_more_off, R.drawable.tab_more_on, new Intent(this, TabMoreActivity.class));
		// commit runs after all tabs are added and before showDestination, so the More tab exists
		// when it is selected.
		commit();

		registerReceiver(mSkinChangeReceiver, new IntentFilter(Const.Broadcast.BROADCAST_SKIN_CHANGE));
		// Handles the launch intent. onNewIntent handles any later intent while this activity
		// lives.
		showDestination(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showDestination(intent);
	}

	/**
	 * The microblog sign-in comes back here with the callback address as data; the More tab's
	 * WeiboCallbackActivity reads it as "uri".
	 */
	private void showDestination(Intent intent) {
		if ("WeiboCallbackActivity".equals(intent.getStringExtra("dest")) && intent.getData() != null) {
			// The tab is selected first, so getCurrentActivity returns the More tab's activity for
			// the cast below.
			setCurrentTab(TAB_MORE);
			Bundle b = new Bundle();
			b.putString("from", intent.getStringExtra("from"));
			b.putString("uri", intent.getData().toString());
			((MultiActivityTab) getCurrentActivity()).setCurrentTab("WeiboCallbackActivity", b);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MultiActivityTab tab = (MultiActivityTab) getCurrentActivity();
			// With nothing to pop in the tab, the key falls through to the default back handling.
			if (tab != null && tab.canBack()) {
				tab.back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mSkinChangeReceiver);
		super.onDestroy();
	}
}
