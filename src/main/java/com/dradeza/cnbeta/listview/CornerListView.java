/*
 * Rebuilds the list's selector on each touch-down, before the press is handled, from the touched
 * row's position and the row count.
 */
package com.dradeza.cnbeta.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list drawn inside a rounded frame: the pressed highlight rounds the top corners of the first
 * row, the bottom corners of the last row and all four of a single row.
 */
public class CornerListView extends ListView {
	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int nPos = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A touch below the last row gives INVALID_POSITION and keeps the previous selector.
			if (nPos != INVALID_POSITION)
				setSelector(createSelector(nPos, getCount()));
		}
		return super.onInterceptTouchEvent(ev);
	}

	private StateListDrawable createSelector(int nPos, int nCount) {
		// 8 dp in pixels; on a density 2 screen the radius is 16 px.
		float fR = 8 * getResources().getDisplayMetrics().density;
		float fTop = nPos == 0 ? fR : 0;
		float fBottom = nPos == nCount - 1 ? fR : 0;

		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(0x33000000);
		// The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners. A single row (nPos 0, nCount 1) rounds all eight.
		pressed.setCornerRadii(new float[] { fTop, fTop, fTop, fTop, fBottom, fBottom, fBottom, fBottom });

		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, so it has to be added after the pressed state.
		selector.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		return selector;
	}
}
