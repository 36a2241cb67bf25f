/*
 * Tab container with one child page, MainTop10Activity, which it shows on creation.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradeza.cnbeta.tab.MultiActivityTab;

/**
 * 页面：Top10 TAB容器Activity
 */
public class TabTop10Activity extends MultiActivityTab 
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
     
    	addActivity( "MainTop10Activity", new Intent(this, MainTop10Activity.class));
       	
       	// Must name a page registered with addActivity above.
       	setCurrentTab( "MainTop10Activity" );
    }
}
