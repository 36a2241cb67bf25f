/*
 * Shows several child activities in one window by running them through the LocalActivityManager
 * and placing each one's window view in its own container. addActivity registers a name with its
 * launch intent and creates a hidden vertical LinearLayout whose view id is derived from the name.
 * The setCurrentTab overloads start that intent, swap the child's decor view into the container,
 * hide all other containers, and record the name and the started BaseTabActivity as current.
 * backToTab only shows an existing container again without restarting it. A name must be added
 * before setCurrentTab or backToTab can find its container.
 */
package com.dradeza.cnbeta.tab;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.dradeza.cnbeta.activity.ext.BaseActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiActivityTab extends ActivityGroup implements GestureDetector.OnGestureListener, View.OnTouchListener
{
	/**
	 * Name of the shown child, empty until the first switch; the overloads that take no from name
	 * pass it as the "from" extra.
	 */
	protected String strCurrentActivityName = "";
	
	/**
	 * Launch intents by name, set by addActivity and reused on every switch, so extras put on them
	 * persist between switches unless cleared.
	 */
	protected Map<String, Intent> mContents;
	protected Map<String, LinearLayout> mLayouts;
	/**
	 * Last started activity per name, read by getCurrentTab and through it by canBack, back,
	 * backToTab and refresh.
	 */
	protected Map<String, BaseTabActivity> mTabActivities;
	protected LocalActivityManager mActivityManager;
	protected LinearLayout.LayoutParams mLinearLayoutParams;
	protected LinearLayout mTopLayout;
	
	private GestureDetector mGestureDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivityManager = getLocalActivityManager();
		// Must run before setContentView below, because Android requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mGestureDetector = new GestureDetector(this);

		mLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mTopLayout = new LinearLayout(this);
		mTopLayout.setBackgroundColor(Color.WHITE);
		mTopLayout.setLayoutParams(mLinearLayoutParams);
		mTopLayout.setOrientation(LinearLayout.VERTICAL);
		
		mContents = new HashMap<String, Intent>();
		mLayouts = new HashMap<String, LinearLayout>();
		mTabActivities = new HashMap<String, BaseTabActivity>();

		this.setContentView(mTopLayout);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	public void addActivity(String strToActivityName, Intent intent)
	{
		if(strToActivityName == null || intent == null)
		{
			return;
		}

		// The container's view id comes from the name's hash; for example the name "A" hashes to
		// 65 and gets id 65, and setCurrentTab and backToTab recompute the id the same way to find
		// the container.
		int nId = Math.abs(strToActivityName.hashCode());
		
		// Adding a name that already has a container keeps that container and only replaces the
		// stored intent.
		View addedView = this.findViewById(nId);
		if(addedView == null)
		{
			LinearLayout activityLayout = new LinearLayout(this);
			activityLayout.setId(nId);
			activityLayout.setBackgroundColor(Color.WHITE);
			activityLayout.setLayoutParams(mLinearLayoutParams);
			activityLayout.setOrientation(LinearLayout.VERTICAL);
			activityLayout.setVisibility(View.GONE);
			mTopLayout.addView(activityLayout);
			mLayouts.put(strToActivityName, activityLayout);
		}
		
		mContents.put(strToActivityName, intent);
	}
	
	/**
	 * 隐藏当前已经显示的Layout
	 */
	private void hideAllLayout()
	{
		// Every registered container is set to GONE, whichever one is showing.
		Iterator<?> it = mLayouts.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			
			LinearLayout l = (LinearLayout)entry.getValue();
			if(l != null)
			{
				l.setVisibility(View.GONE);
			}
		}
	}

	public void setCurrentTab(String strToActivityName)
	{
		// Uses the current tab as the "from" name and, after recording the new activity, calls its
		// onRefresh; a name with no container or no stored intent does nothing.
		int nId = Math.abs(strToActivityName.hashCode());
		
		LinearLayout layout = (LinearLayout)findViewById(nId);
		if(layout == null)
		{
			return;
		}
		
		Intent intent = mContents.get(strToActivityName);
		if(null != intent)
		{
			hideAllLayout();
			
			intent.putExtra("from", strCurrentActivityName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The started child's decor view replaces whatever the container held, and then the
			// container is made visible.
			View view = mActivityManager.startActivity(strToActivityName, intent).getDecorView();
			layout.removeAllViews();
			layout.addView(view, mLinearLayoutParams);
			layout.setVisibility(View.VISIBLE);
			
			this.strCurrentActivityName = strToActivityName;
			
			// The cast requires every hosted child to extend BaseTabActivity.
			mTabActivities.put(strCurrentActivityName, (BaseTabActivity)(mActivityManager.getCurrentActivity()));
			
			((BaseTabActivity)(mActivityManager.getCurrentActivity())).onRefresh();
		}
	}

	/**
	 * Starts the given intent rather than the stored one and adds no "from" extra; it does not
	 * update mTabActivities, so getCurrentTab then returns whatever was last recorded for that
	 * name, or null.
	 */
	public void setCurrentTab(String strToActivityName, Intent intent)
	{
		int nId = Math.abs(strToActivityName.hashCode());
		
		LinearLayout layout = (LinearLayout)findViewById(nId);
		if(layout != null)
		{
			hideAllLayout();
			
			View view = mActivityManager.startActivity(strToActivityName, intent).getDecorView();
			layout.removeAllViews();
			layout.addView(view, mLinearLayoutParams);
			layout.setVisibility(View.VISIBLE);
			
			this.strCurrentActivityName = strToActivityName;
		}
	}
	
	public void setCurrentTab(String strToActivityName, Bundle b)
	{
		int nId = Math.abs(strToActivityName.hashCode());
		
		LinearLayout layout = (LinearLayout)findViewById(nId);
		if(layout == null)
		{
			return;
		}
		
		Intent intent = mContents.get(strToActivityName);
		if(intent != null)
		{
			hideAllLayout();
			
			// Extras from earlier switches are dropped first, so the launched screen sees only
			// "from" and this bundle; the other overloads keep adding to the stored intent, so a
			// key set on an earlier switch is still present later.
			Bundle oldBundle = intent.getExtras();
			if(oldBundle != null && intent != null )
			{
				intent.replaceExtras(new Bundle());
				intent.getExtras();
			}
			
			intent.putExtra("from", strCurrentActivityName);
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.getExtras();
			View view = mActivityManager.startActivity(strToActivityName, intent).getDecorView();
			layout.removeAllViews();
			layout.addView(view, mLinearLayoutParams);
			layout.setVisibility(View.VISIBLE);
			
			this.strCurrentActivityName = strToActivityName;
			
			mTabActivities.put(strCurrentActivityName, (BaseTabActivity)(mActivityManager.getCurrentActivity()));
		}
	}
	

	/**
	 * Works like the one-name overload but takes the caller's from name, and it does not call
	 * onRefresh.
	 */
	public void setCurrentTab(String strFromActivityName, String strToActivityName)
	{
		int nId = Math.abs(strToActivityName.hashCode());
		
		LinearLayout layout = (LinearLayout)findViewById(nId);
		if(layout == null)
		{
			return;
		}
		
		Intent intent = mContents.get(strToActivityName);
		if(intent != null)
		{
			hideAllLayout();
			
			intent.putExtra("from", strFromActivityName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			View view = mActivityManager.startActivity(strToActivityName, intent).getDecorView();
			layout.removeAllViews();
			layout.addView(view, mLinearLayoutParams);
			layout.setVisibility(View.VISIBLE);
			
			this.strCurrentActivityName = strToActivityName;

			mTabActivities.put(strCurrentActivityName, (BaseTabActivity)(mActivityManager.getCurrentActivity()));
		}
	}
	
	public void setCurrentTab(String strFromActivityName, String strToActivityName, Bundle b)
	{
		int nId = Math.abs(strToActivityName.hashCode());
		
		LinearLayout layout = (LinearLayout)findViewById(nId);
		if(layout == null)
		{
			return;
		}
		
		Intent intent = mContents.get(strToActivityName);
		if(intent != null)
		{
			hideAllLayout();
			
			intent.putExtra("from", strFromActivityName);
			// putExtras merges into the stored intent, overwriting equal keys and keeping older
			// ones.
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			View view = mActivityManager.startActivity(strToActivityName, intent).getDecorView();
			layout.removeAllViews();
			layout.addView(view, mLinearLayoutParams);
			layout.setVisibility(View.VISIBLE);
			
			this.strCurrentActivityName = strToActivityName;
			
			mTabActivities.put(strCurrentActivityName, (BaseTabActivity)(mActivityManager.getCurrentActivity()));
		}
	}

	public String getCurrentTabName()
	{
		return strCurrentActivityName;
	}
	
	public BaseTabActivity getCurrentTab()
	{
		return mTabActivities.get(strCurrentActivityName);
	}
	
	/**
	 * False when no activity has been recorded for the current name.
	 */
	public boolean canBack()
	{
		BaseTabActivity ac = getCurrentTab();
		if(ac == null)
		{
			return false;
		}
		return ac.canBack();
	}
	
	public void back()
	{
		// Expects an activity to be recorded for the current name, since getCurrentTab returns
		// null otherwise.
		BaseTabActivity ac = getCurrentTab();
		ac.back();
	}
	
	public void backToTab(String strToActivityName)
	{
		// Only shows the existing container again, so the child keeps its state; the activity
		// recorded for that name then gets onRefresh, and one must have been recorded.
		int nId = Math.abs(strToActivityName.hashCode());
		LinearLayout layout = (LinearLayout)findViewById(nId);
		if(layout != null)
		{
			hideAllLayout();
			layout.setVisibility(View.VISIBLE);
			this.strCurrentActivityName = strToActivityName;
			BaseTabActivity currentTab = getCurrentTab();
			currentTab.onRefresh();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key presses go to this group's own parent when it is nested; otherwise normal handling
		// applies.
		Activity parent = getParent();

		if (parent != null)
		{
			return parent.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void refresh()
	{
		// Does nothing until some activity has been recorded for the current name.
		BaseTabActivity currentTabActivity = getCurrentTab();
		if(currentTabActivity != null)
		{
			currentTabActivity.initTheme();
			currentTabActivity.onRefresh();
		}
	}
	
	/**
	 * Every result is handed to the currently running child, which must be a BaseActivity; the
	 * superclass's onActivityResult is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		((BaseActivity)mActivityManager.getCurrentActivity()).handleOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Touches feed the detector, but every gesture callback below returns false and acts on
	 * nothing, so no gesture changes tabs at this level.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		
		return false;
	}

	public void onShowPress(MotionEvent e)
	{
		
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
