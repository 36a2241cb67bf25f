/*
 * Holds one SNBaseLib and one repeating Runnable on the main looper that starts queued tasks and
 * schedules APK downloads. init sets the Runnable going, and each run posts itself again, so it
 * keeps running from then on.
 */
package com.quararex.lib;

import android.os.Handler;
import android.os.Looper;

import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.task.ApkDownloader;
import com.quararex.lib.http.TaskManager;

/**
 * Drives the task queue: every queued task is started from the main thread by a pump that runs
 * TaskManager.ExecuteTaskReq() and ApkDownloader.schedule() every DELAYS_NORMAL_DOWNLOAD ms.
 */
public class SNBaseLib {
	private static SNBaseLib mInstance = new SNBaseLib();

	private Handler mHandler = null;

	private Runnable mPump = new Runnable() {
		@Override
		public void run() {
			TaskManager.getInstance().ExecuteTaskReq();
			// The download list exists once the data center is set up.
			if (DataCenter.getInstance().mListDownload != null) {
				ApkDownloader.getInstance().schedule();
			}
			// Re-posting at the end is what makes the loop; DELAYS_NORMAL_DOWNLOAD is the gap
			// between runs.
			mHandler.postDelayed(this, Const.Delays.DELAYS_NORMAL_DOWNLOAD);
		}
	};

	public static SNBaseLib getInstance() {
		return mInstance;
	}

	/**
	 * Calling it again restarts the pump instead of adding a second one.
	 */
	public synchronized void init() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mPump);
		}
		// The main looper is used so that tasks start on the UI thread whichever thread calls
		// init.
		mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(mPump);
	}
}
