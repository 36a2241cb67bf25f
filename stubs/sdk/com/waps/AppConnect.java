// Stand-in for the Waps ad SDK: no ads and no points; the offer wall opens the plain OffersWebView page.
package com.waps;

import android.content.Context;
import android.content.Intent;

public class AppConnect {
	public static final String ACTION_OFFERS = "com.waps.OFFERS";

	private static AppConnect mInstance = new AppConnect();

	public static AppConnect getInstance(Context ctx) {
		return mInstance;
	}

	public void showOffers(Context ctx) {
		Intent intent = new Intent(ACTION_OFFERS);
		intent.setPackage(ctx.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
