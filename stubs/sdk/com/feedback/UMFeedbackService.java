// Stand-in for the Umeng feedback SDK: it asks the system for its feedback page, which nothing here serves.
package com.feedback;

import android.content.Context;
import android.content.Intent;

public class UMFeedbackService {
	public static final String ACTION_FEEDBACK = "com.feedback.FEEDBACK";

	public static void openUmengFeedbackSDK(Context ctx) {
		Intent intent = new Intent(ACTION_FEEDBACK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
