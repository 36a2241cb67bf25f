/*
 * Tab container that registers eleven named child pages, then shows MainMoreActivity first.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradeza.cnbeta.tab.MultiActivityTab;

/**
 * 页面：更多Activity
 */
public class TabMoreActivity extends MultiActivityTab 
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
     
       	addActivity( "MainMoreActivity", new Intent(this, MainMoreActivity.class));
       	addActivity( "WeiboAccountActivity", new Intent(this, WeiboAccountActivity.class));
       	addActivity( "AboutUsActivity", new Intent(this, AboutUsActivity.class));
       	addActivity( "ReadingSettingActivity", new Intent(this, ReadingSettingActivity.class));   
       	addActivity( "SystemSettingActivity", new Intent(this, SystemSettingActivity.class));   
       	addActivity( "WeiboCallbackActivity", new Intent(this, WeiboCallbackActivity.class));   
    	// Registered names need not match class names: the name "MainRecommendActivity" opens
    	// MainMyCnBetaActivity.
    	addActivity( "MainRecommendActivity", new Intent(this, MainMyCnBetaActivity.class));
    	addActivity( "CommentSettingActivity", new Intent(this, CommentSettingActivity.class));
    	addActivity( "AcknowledgeActivity", new Intent(this, AcknowledgeActivity.class));
    	addActivity( "SkinListActivity", new Intent(this, SkinListActivity.class));
    	// SkinListActivity's download button calls startActivity with this same name,
    	// "DownloadListActivity".
    	addActivity( "DownloadListActivity", new Intent(this, DownloadListActivity.class) );
    	// The first page must be registered above before it can be made current.
    	setCurrentTab( "MainMoreActivity" );
    }
}
