/*
 * Builds a tab button whose whole look is its background: each setState makes two
 * TabBarButtonDrawable objects with the same label, a white one on the on icon and a light gray
 * one on the off icon, and setStateDrawable places them in a state list keyed on the checked
 * state.
 */
package com.dradeza.cnbeta.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;

/**
 * A tab of the bottom bar: its background shows the on icon while checked and the off icon
 * otherwise, each drawn with its label by TabBarButtonDrawable.
 */
public class TabBarButton extends RadioButton {
	public TabBarButton(Context context) {
		super(context);
		// The radio circle is replaced by a transparent drawable so that only the background is
		// seen.
		setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setState(String label, int nOnIconId, int nOffIconId) {
		setStateDrawable(new TabBarButtonDrawable(getContext(), label, Color.WHITE, nOnIconId),
				new TabBarButtonDrawable(getContext(), label, Color.LTGRAY, nOffIconId));
	}

	/**
	 * Like the three-argument form, with nNoteIconId passed to both the checked and the unchecked
	 * drawable.
	 */
	public void setState(String label, int nOnIconId, int nOffIconId, int nNoteIconId) {
		setStateDrawable(new TabBarButtonDrawable(getContext(), label, Color.WHITE, nOnIconId, nNoteIconId),
				new TabBarButtonDrawable(getContext(), label, Color.LTGRAY, nOffIconId, nNoteIconId));
	}

	private void setStateDrawable(TabBarButtonDrawable onDrawable, TabBarButtonDrawable offDrawable) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked }, onDrawable);
		// The empty state set matches every state, and a StateListDrawable uses its first match,
		// so this entry must come after the checked one or the on drawable would never show.
		drawable.addState(new int[] {}, offDrawable);
		setBackgroundDrawable(drawable);
	}
}
