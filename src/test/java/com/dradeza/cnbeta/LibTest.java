/*
 * Exercises helpers beneath the screens: preferences and their fallback, HttpUtil's invalid-URL
 * code, ImageDownloader serving two callers of one image, and TaskManager running or dropping
 * queued tasks. Each test calls the helpers directly, initialising DataCenter where the database
 * or preferences are needed. It waits on callbacks because the work completes asynchronously.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.task.LoadReadedNewsTask;
import com.dradeza.cnbeta.util.AppSettings;
import com.dradeza.cnbeta.util.PrefUtil;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.ImageDownloader;
import com.quararex.lib.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibTest extends AppTestBase {
	@Test
	public void preferenceReadsBackAndFallsBackToIniFile() {
		DataCenter.getInstance().init(app());
		PrefUtil.setPreferString("sName", "Bob");
		PrefUtil.setPreferInt("nTextSize", 18);
		assertEquals("Bob", PrefUtil.getPreferString("sName"));
		// Values still read back after the PrefsFile shared preferences are cleared, so they are
		// kept somewhere besides that file.
		app().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("Bob", PrefUtil.getPreferString("sName"));
		assertEquals(18, PrefUtil.getPreferInt("nTextSize"));
		// A key never written reads as an empty string.
		assertEquals("", PrefUtil.getPreferString("sMissing"));

		// Writing null removes the stored values, after which the int and the long read as 0.
		PrefHelper.setPreferInt(app(), "PrefsFile", "nTextSize", null);
		PrefHelper.setPreferLong(app(), "PrefsFile", "nNewsListCacheTime", null);
		assertEquals(0, PrefUtil.getPreferInt("nTextSize"));
		assertEquals(0L, PrefUtil.getPreferLong("nNewsListCacheTime"));
	}

	@Test
	public void malformedAddressIsReportedAsAnInvalidUrl() {
		assertEquals(HttpUtil.ERROR_INVALID_URL, new HttpUtil(app()).doGetRequest("nonsense").get(HttpUtil.KEY_ERROR_CODE));
	}

	@Test
	public void twoRequestsForAnImageBeingFetchedBothGetIt() {
		// The nanoTime query makes the URL unique, so no earlier download can answer it.
		String strUrl = "http://img.cnbeta.com/topics/12.gif?" + System.nanoTime();
		String strDir = AppSettings.getImagePath(app());
		List<Bitmap> listGot = new ArrayList<Bitmap>();
		// Both calls return null while the image is being fetched, yet each callback must receive
		// the bitmap.
		assertNull(ImageDownloader.loadImage(app(), strUrl, strDir, (bitmap, strPath) -> listGot.add(bitmap)));
		assertNull(ImageDownloader.loadImage(app(), strUrl, strDir, (bitmap, strPath) -> listGot.add(bitmap)));
		waitFor("both callbacks", () -> listGot.size() == 2);
		assertNotNull(listGot.get(0));
		assertNotNull(listGot.get(1));
	}

	@Test
	public void queuedTaskRunsAndCallsBack() {
		DataCenter.getInstance().init(app());
		ArticleEntity article = new ArticleEntity();
		article.nId = 7;
		article.strTitle = "Seven";
		DataCenter.getInstance().getDB().addArticle(article);
		DataCenter.getInstance().getDB().addReadedInfo(7);

		final Map<String, Object> result = new HashMap<String, Object>();
		// The callback copies the whole result map, so errcode and list arrive together.
		LoadReadedNewsTask task = new LoadReadedNewsTask(app(), result::putAll);
		task.setPages(1);
		TaskManager.addTask(task, null);
		waitFor("the task's callback", () -> result.containsKey("list"));
		assertEquals(HttpUtil.ERROR_SUCCESS, result.get("errcode"));
		assertEquals("Seven", ((ArticleEntityList) result.get("list")).getItem(0).strTitle);
	}

	@Test
	public void taskCancelledBeforeItStartsIsUnregistered() {
		// The executor is kept busy, so the task waits there once TaskManager has started it.
		CountDownLatch busy = new CountDownLatch(1);
		// AsyncTask's serial executor runs one job at a time, so this blocker holds the task back
		// until the latch opens or 20 seconds pass.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		LoadReadedNewsTask task = new LoadReadedNewsTask(app(), null);
		int nCookie = TaskManager.addTask(task, null);
		// Starts the queued task. It stays registered under its cookie but cannot run yet.
		TaskManager.getInstance().ExecuteTaskReq();
		assertEquals(task, TaskManager.getInstance().getTask(nCookie));
		// Cancelled before it ever runs, the task must still be unregistered once the executor
		// drains.
		task.cancelTask();
		busy.countDown();
		drainTasks();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TaskManager.getInstance().getTask(nCookie));
	}
}
