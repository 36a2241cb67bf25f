/*
 * Tab container whose only child page is MainCommentsActivity, shown on creation.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradeza.cnbeta.tab.MultiActivityTab;

/**
 * 页面：主跟帖页面TAB容器Activity
 */
public class TabCommentActivity extends MultiActivityTab 
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
     
       	addActivity( "MainCommentsActivity", new Intent(this, MainCommentsActivity.class));
       	
       	// The name passed here must be one already registered with addActivity.
       	setCurrentTab( "MainCommentsActivity" );
    }
}
