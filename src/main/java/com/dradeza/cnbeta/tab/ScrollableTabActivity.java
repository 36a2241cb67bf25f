/*
 * Hosts several child activities under one screen, with a bottom RadioGroup of tab buttons and a
 * content layout that shows the window of the selected child. A subclass calls addTab once per tab
 * and then commit, which builds one button per tab, sizes them through the static
 * TabBarButtonDrawable fields and opens tab 0. A button press, a change-tab broadcast and direct
 * calls all end in setCurrentTab, which checks the button and starts the tab's activity. The lists
 * intentList, titleList and states run in parallel, and each is indexed by tab position, which is
 * also the button's view id.
 */
package com.dradeza.cnbeta.tab;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dradeza.cnbeta.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrollableTabActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Only onCheckedChanged calls onTabChanged, passing the checked button id, which equals the
	 * tab index.
	 */
	public static abstract class SliderBarActivityDelegate {
		protected void onTabChanged(int index) {
		}
	}

	protected LocalActivityManager activityManager;
	protected LinearLayout contentViewLayout;
	protected LinearLayout.LayoutParams contentViewLayoutParams;
	protected RadioGroup bottomRadioGroup; // 底部Tab栏按钮所在的RadioGroup对象
	protected RadioGroup.LayoutParams buttonLayoutParams; // TabButton对象放到固定的空间上
	protected List<Intent> intentList;
	protected List<String> titleList;
	/**
	 * Each element is an int[2] built by addTab, holding the on-icon id first and the off-icon id
	 * second.
	 */
	protected List<Object> states;
	protected IntentFilter changeTabIntentFilter;
	protected ChangeTabBroadcastReceiver changeTabBroadcastReceiver;
	protected SliderBarActivityDelegate delegate;

	/**
	 * Holds the index last passed to setCurrentTab, while getCurrentTab asks the RadioGroup
	 * instead.
	 */
	protected int nCurrentIndex = 0;

	/**
	 * Maps a tab index to the decor view last shown for it, and each visit to a tab replaces its
	 * entry.
	 */
	protected Map<Integer, View> mapTabView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = getLocalActivityManager();

		// Android accepts requestWindowFeature only before content is set, so this has to come
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scrollable_tabhost);

		this.contentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
		bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomMenu);
		bottomRadioGroup.setOnCheckedChangeListener(this);

		intentList = new ArrayList<Intent>();
		titleList = new ArrayList<String>();
		states = new ArrayList<Object>();
		this.mapTabView = new HashMap<Integer, View>();
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		// This 64 px width is provisional, because commit replaces these params with ones sized
		// from the computed button width.
		buttonLayoutParams = new RadioGroup.LayoutParams(64, RadioGroup.LayoutParams.FILL_PARENT);

		changeTabIntentFilter = new IntentFilter(
				"com.dradeza.cnbetareader.changeTab");
		changeTabBroadcastReceiver = new ChangeTabBroadcastReceiver();
		// This is paired with unregisterReceiver in onDestroy. Only a sender holding the app's
		// signature permission can switch the tab.
		registerReceiver(changeTabBroadcastReceiver, changeTabIntentFilter,
				"com.dradeza.cnbeta.permission.CHANGE_TAB", null);
	}

	public class ChangeTabBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			Bundle extras = intent.getExtras();
			// If the extras or this extra are absent, the first tab is shown.
			int nIndex = extras == null ? 0 : extras.getInt("com.dradeza.cnbetareader.maintab.cur_tab_index");
			setCurrentTab(nIndex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(changeTabBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Rebuilds every button from the lists, so all addTab calls must come first and at least one
	 * tab must exist, because the width is divided by the tab count.
	 */
	public void commit() {
		bottomRadioGroup.removeAllViews();
		// Stays at 5 only if reading the display throws.
		int optimum_visible_items_in_portrait_mode = 5;
		try {
			Display display =
					this.getWindowManager().getDefaultDisplay();
			int window_width = display.getWidth();
			// For example, a 480 px window gives 480 / 64.0 = 7.5, which is truncated to 7
			// buttons.
			optimum_visible_items_in_portrait_mode =
					(int) (window_width / 64.0);
		} catch (Exception e) {
		}
		int screen_width = getWindowManager().getDefaultDisplay().getWidth();
		// When every tab fits at 64 px, the tabs share the screen width equally, so 4 tabs on 480
		// px get 120 px each. Otherwise each button stays 64 px wide.
		if (this.intentList.size() <= optimum_visible_items_in_portrait_mode) {
			TabBarButtonDrawable.mnWidth =
					screen_width / this.intentList.size();
		} else {
			TabBarButtonDrawable.mnWidth = 64;
		}

		// Converts 50 dp to pixels, for example 75 px at density 1.5. These statics are read by
		// every TabBarButtonDrawable when it draws.
		TabBarButtonDrawable.mnHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,    
		        this.getResources().getDisplayMetrics());    
		buttonLayoutParams = new RadioGroup.LayoutParams(TabBarButtonDrawable.mnWidth
			,RadioGroup.LayoutParams.FILL_PARENT);
		for (int i = 0; i < this.intentList.size(); i++) {
			TabBarButton tabButton = new TabBarButton(this);
			int[] iconStates = (int[]) (states.get(i));
			tabButton.setState(titleList.get(i), iconStates[0], iconStates[1]);
			// The id equals the position, so the checkedId passed to onCheckedChanged can index
			// the lists directly.
			tabButton.setId(i);
			tabButton.setGravity(Gravity.CENTER);

			bottomRadioGroup.addView(tabButton, i, buttonLayoutParams);
		}
		// Opens the first tab as soon as the bar is built.
		setCurrentTab(0);
	}

	/**
	 * Redraws a button with an extra note image, and tabIndex must point to a button that commit
	 * has already created.
	 */
	public void setTabButtonNotifcation(int tabIndex, int intNoteImageId) {
		TabBarButton tabButton = ((TabBarButton) bottomRadioGroup
				.getChildAt(tabIndex));
		int[] iconStates = (int[]) (states.get(tabIndex));
		tabButton.setState(titleList.get(tabIndex), iconStates[0],
				iconStates[1], intNoteImageId);
		tabButton.invalidate();
	}

	protected void addTab(String title, int nOffIconStateId,
			int nOnIconStateId, Intent intent) {
		// The on-icon is stored first even though the parameters list the off-icon first, so
		// iconStates[0] is always the on-icon.
		int[] iconStates = { nOnIconStateId, nOffIconStateId };
		states.add(iconStates);
		intentList.add(intent);
		titleList.add(title);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Exceptions from the delegate are swallowed, so the tab still switches.
		try {
			if (null != this.delegate) {
				this.delegate.onTabChanged(checkedId);
			}
		} catch (Exception e) {
		}
		setCurrentTab(checkedId);
	}

	/**
	 * Clears the content area and embeds the decor view of the window that LocalActivityManager
	 * returns for id.
	 */
	public View startGroupActivity(String id, Intent intent) {
		contentViewLayout.removeAllViews();
		Window window = activityManager.startActivity(id, intent);
		View view = window.getDecorView();
		contentViewLayout.addView(view, contentViewLayoutParams);
		return view;
	}

	public View setCurrentTab(int index) {
		this.nCurrentIndex = index;
		bottomRadioGroup.check(index);
		// The tab title serves as the activity id, so tabs with the same title share one id.
		View view = this.startGroupActivity(this.titleList.get(index),
				this.intentList.get(index));
		mapTabView.put(index, view);
		return view;
	}

	@Override
	public Activity getCurrentActivity() {
		return activityManager.getCurrentActivity();
	}

	public int getCurrentTab() {
		// Returns the checked button id, which is the tab index, or -1 when no button is checked.
		return bottomRadioGroup.getCheckedRadioButtonId();
	}

	public int getCurrentTabIndex() {
		return this.nCurrentIndex;
	}

	public boolean inflateXMLForContentView() {
		return false;
	}

	public int bottomBar() {
		return -1;
	}

	public void setDelegate(SliderBarActivityDelegate new_delegate) {
		delegate = new_delegate;
	}
}
