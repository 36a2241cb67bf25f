/*
 * Base class for the child screens that MultiActivityTab hosts inside its own window. It reapplies
 * skin colours whenever a layout is set and whenever the host calls onRefresh. It reads the "from"
 * extra that the host puts on each launch intent to know which tab to return to, and it sends
 * every navigation request to the host's setCurrentTab or backToTab. A rightward swipe or a double
 * tap on the root layout, which init wires to the gesture detector, goes back, and key presses are
 * passed up to the parent activity.
 */
package com.dradeza.cnbeta.tab;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.MiscUtil;

public class BaseTabActivity extends ActivityGroup implements 
			GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener
{
	
	protected String strFromActivity;
	
	private GestureDetector mGestureDetector; 
	
	
	protected void initTheme()
	{
		// Colours are named by string keys that SkinThemeUtil resolves for the current skin, and
		// each view is looked up by id in the layout now set.
		SkinThemeUtil.setBackgroundColor(this.findViewById(R.id.root_layout), 
				"R.color.main_background");
		
		SkinThemeUtil.setBackgroundColor(this.findViewById(R.id.headerLayout), 
				"R.color.header_background");
		
		SkinThemeUtil.setBackgroundColor(this.findViewById(R.id.headerSplitterLayout), 
				"R.color.header_splittercolor");
	}
	

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Theming runs right after the layout is set so the views it colours already exist.
		initTheme();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Built before the early returns below, because onTouch uses it even when the screen was
		// started without extras.
		mGestureDetector = new GestureDetector(this);
		
		Intent intent = getIntent();
		if(intent == null)
		{
			return;
		}
		
		Bundle b = intent.getExtras();
		if(b == null)
		{
			return;
		}
		
		// Name of the tab that was current when the host started this screen; canBack and back
		// depend on it.
		strFromActivity = b.getString("from");
		
		Button btnBack = (Button)this.findViewById(R.id.back);
		if(btnBack != null)
		{
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					back();
				}
			});
		}
	}
	
	
	/**
	 * The host calls this after starting or re-showing this screen, so the skin colours are
	 * reapplied each time it becomes visible.
	 */
	public void onRefresh()
	{
		initTheme();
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
	
	/**
	 * The root layout is made clickable and given this object as touch listener, so its touches
	 * reach the gesture detector behind onFling and onDoubleTap.
	 */
	public void init(String strTitle)
	{
		MiscUtil.setBackBtnListener(this);
		MiscUtil.setTitle(this, strTitle);
		
		LinearLayout rootLayout = (LinearLayout)this.findViewById(R.id.root_layout);
		if(rootLayout != null)
		{
			rootLayout.setClickable(true);
			rootLayout.setOnTouchListener(this);
		}
	}
	
	/**
	 * The cast requires the hosting parent to be a MultiActivityTab.
	 */
	public MultiActivityTab getParentTab()
	{
		return (MultiActivityTab)getParent();
	}
	
	/**
	 * Each startActivity overload ignores a null target, and the Bundle versions also ignore a
	 * null bundle; the rest pass to the matching setCurrentTab overload on the host.
	 */
	public void startActivity(String strToActivity)
	{
		if(strToActivity == null)
		{
			return;
		}
		
		((MultiActivityTab)getParent()).setCurrentTab(strToActivity);
	}
	
	/**
	 * This goes through the host overload that first clears the stored intent's earlier extras
	 * before adding this bundle.
	 */
	public void startActivity(String strToActivity, Bundle b)
	{
		if(strToActivity == null || b == null)
		{
			return;
		}
		
		((MultiActivityTab)getParent()).setCurrentTab(strToActivity, b);
	}
	
	public void startActivity(String strFromActivity, String strToActivity)
	{
		if(strToActivity == null)
		{
			return;
		}
		
		((MultiActivityTab)getParent()).setCurrentTab(strFromActivity, strToActivity);
	}
	
	public void startActivity(String strFromActivity, String strToActivity, Bundle b)
	{
		if(strToActivity == null || b == null)
		{
			return;
		}
		
		((MultiActivityTab)getParent()).setCurrentTab(strFromActivity, strToActivity, b);
	}
	
	public boolean canBack()
	{
		// Blank or whitespace-only names count as no way back, while back acts on any non-null
		// name.
		return (strFromActivity != null && !strFromActivity.trim().equals(""));
	}
	
	public void back()
	{
		if(strFromActivity != null)
		{
			((MultiActivityTab)getParent()).backToTab(strFromActivity);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// When hosted, key presses go to the parent so the host decides, for example, what the
		// back key does.
		Activity parent = getParent();

		if (parent != null) 
		{
			return parent.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	// 向右滑动时返回上一个页面，向左滑动不处理
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Null events are ignored and no navigation happens.
		if(e1 == null || e2 == null)
		{
			return false;
		}
		
		float fE1X = e1.getX();
		float fE2X = e2.getX();
		float fE1Y = e1.getY();
		float fE2Y = e2.getY();

		// A swipe counts when horizontal travel is at least FLIPPING_H_DISTANCE, horizontal
		// velocity exceeds FLIPPING_VELOCITY and vertical drift stays under FLIPPING_V_DISTANCE.
		// For example, moving from x=300 to x=150 is leftward and ignored, while 150 to 300 goes back.
		if ((fE1X - fE2X) >= Const.Flipping.FLIPPING_H_DISTANCE && (Math.abs(velocityX) > Const.Flipping.FLIPPING_VELOCITY)
				&& (Math.abs(fE1Y - fE2Y) < Const.Flipping.FLIPPING_V_DISTANCE))
		{ 
			
		} 
		else if ((fE2X - fE1X) >= Const.Flipping.FLIPPING_H_DISTANCE && (Math.abs(velocityX) > Const.Flipping.FLIPPING_VELOCITY)
				&& (Math.abs(fE1Y - fE2Y) < Const.Flipping.FLIPPING_V_DISTANCE)) 
		{
			back();
		}
		
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
		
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

	public boolean onTouch(View v, MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * A double tap anywhere on the root layout returns to the tab named in "from".
	 */
	public boolean onDoubleTap(MotionEvent e)
	{
		back();
		
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}

}
