// Stand-in for the Waps ad SDK's banner: it shows no ad, as for a user who paid nothing.
package com.waps;

import android.content.Context;
import android.widget.LinearLayout;

public class MiniAdView {
	public MiniAdView(Context ctx, LinearLayout layout) {
	}

	public void DisplayAd(int nSeconds) {
	}
}
