/*
 * Shows a full-screen about screen with no title bar and a fixed version label, and closes the
 * screen when its click handler runs.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.tab.BaseTabActivity;

public class AboutUsActivity extends BaseTabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // This must come before setContentView, because a window's features cannot change once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView txtVesions = (TextView) findViewById(R.id.txVersion);
        txtVesions.setText("版本：2.6");
    }

    public void onClickAbout(View v) {
        finish();
    }
}
