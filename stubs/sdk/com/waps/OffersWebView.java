// Stand-in for the Waps SDK's offer wall page: a plain page that says there are no offers.
package com.waps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OffersWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("No offers");
		setContentView(tv);
	}
}
