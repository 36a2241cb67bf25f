// Stand-in for the Umeng feedback SDK's own page: a plain page that says feedback is not sent here.
package com.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("Feedback is not sent anywhere");
		setContentView(tv);
	}
}
