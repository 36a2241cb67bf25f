// Stand-in for the Umeng feedback SDK: it opens the plain FeedbackActivity page beside it.
package com.feedback;

import android.content.Context;
import android.content.Intent;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context ctx) {
		ctx.startActivity(new Intent(ctx, FeedbackActivity.class));
	}
}
