/*
 * Tab container that registers four named child pages and opens on MainMyCnBetaActivity.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradeza.cnbeta.tab.MultiActivityTab;

/**
 * 用户页面TAB容器Activity
 */
public class TabMyCnBetaActivity extends MultiActivityTab {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addActivity("MyFavorNewsActivity", new Intent(this,
		        MyFavorNewsActivity.class));
		addActivity("MyReadedNewsActivity", new Intent(this,
		        MyReadedNewsActivity.class));
		addActivity("MyCommentedNewsActivity", new Intent(this,
		        MyCommentedNewsActivity.class));
		addActivity("MainMyCnBetaActivity", new Intent(this,
		        MainMyCnBetaActivity.class));

		// Shown first even though it is registered last.
		setCurrentTab("MainMyCnBetaActivity");
	}
}
