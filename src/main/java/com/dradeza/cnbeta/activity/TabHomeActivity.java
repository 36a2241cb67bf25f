/*
 * Tab container that registers the home page and the topic article list as named child pages, then
 * shows the home page.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradeza.cnbeta.tab.MultiActivityTab;

/**
 * 页面：首页TAB容器Activity
 */
public class TabHomeActivity extends MultiActivityTab 
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
     
       	addActivity( "MainHomeActivity", new Intent(this, MainHomeActivity.class));
       	// TopicNewsListActivity is hosted here, and its dialogs depend on that because they cast
       	// its parent to MultiActivityTab.
       	addActivity( "TopicNewsListActivity", new Intent(this, TopicNewsListActivity.class));
       	       	  	
       	setCurrentTab( "MainHomeActivity" );
    }
}
