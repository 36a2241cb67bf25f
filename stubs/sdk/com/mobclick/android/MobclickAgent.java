// Stand-in for the Umeng analytics SDK: it counts nothing and has no online settings.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static String getConfigParams(Context ctx, String strKey) {
		return "";
	}
}
