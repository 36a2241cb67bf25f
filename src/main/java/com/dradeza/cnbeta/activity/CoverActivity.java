/*
 * Shows a full-screen cover for one second, then opens the main page and finishes. Tapping the
 * cover makes the switch at once. While the cover is up, it initialises DataCenter and shows a
 * cover image from local storage when one can be loaded. It also queues GetCoverImageTask to fetch
 * the cover image again on every launch.
 */
package com.dradeza.cnbeta.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.ImageHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.task.GetCoverImageTask;

/*-
 * 程序进入封面.显示封面图,并且每次进入均从网上下载.
 */
public class CoverActivity extends Activity {
	/**
	 * Holds the delayed switch to MainActivity. It is a field so onClickCover and onDestroy can
	 * remove the same runnable that was posted.
	 */
	private Handler timerHandler = new Handler();
	private Runnable runTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(CoverActivity.this, MainActivity.class);
			startActivity(intent);
			CoverActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_cover);
		// The fullscreen flag hides the status bar for the cover.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 字体
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/7tho3.ttf");
		TextView txAppName = (TextView) findViewById(R.id.app_name1);
		// Each label is checked for null, so a layout without one of these ids still loads.
		if (txAppName != null)
			txAppName.setTypeface(typeface);
		txAppName = (TextView) findViewById(R.id.app_name2);
		if (txAppName != null)
			txAppName.setTypeface(typeface);

		// DataCenter gets the application context rather than this activity, so the shared
		// instance does not hold on to the short-lived cover screen.
		DataCenter.getInstance().init(this.getApplicationContext());
		//1秒钟后,到主页面去.
		timerHandler.postDelayed(runTask, Const.Times.SECOND);
		LinearLayout coverLayout = (LinearLayout) findViewById(R.id.layout_cover);
		if (coverLayout != null) {
			Drawable coverDrawable = ImageHelper
					.getResourceDrawable("/sdcard/cnbetaReader/image/cnBetaReaderCover.jpg");
			// When no drawable comes back, the layout keeps the background from its layout file.
			if (coverDrawable != null)
				coverLayout.setBackgroundDrawable(coverDrawable);
		}
		//获取并缓存该封面图.
		GetCoverImageTask task = new GetCoverImageTask(this, null);
		task.setCached(false); //不需要缓存返回结构体
		TaskManager.addTask(task, null);//不需要返回参数。
	}

	public void onClickCover(View view) {
		// Removing the pending runnable first keeps MainActivity from being started a second time
		// when the timer fires.
		timerHandler.removeCallbacks(runTask);
		Intent intent = new Intent(CoverActivity.this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Leaving the cover before the second is up (back) cancels the switch to the main page.
		timerHandler.removeCallbacks(runTask);
		super.onDestroy();
	}

}
