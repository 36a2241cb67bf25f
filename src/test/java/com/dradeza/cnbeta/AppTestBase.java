/*
 * Base class for the Robolectric app tests. Before each test it starts StandInSite, turns off one
 * platform flag, waits for pending background tasks and deletes the app's files. It also resets
 * the TaskManager, DataCenter and NotifyManager singletons by reflection, so no test sees
 * another's state. Its helpers start the app through CoverActivity into MainActivity, wait on the
 * main looper for a condition, and reach the page that a tab shows.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dradeza.cnbeta.activity.CoverActivity;
import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.tab.MultiActivityTab;
import com.quararex.lib.http.TaskManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInSite;

/**
 * Starts the stand-in site, gives every test a clean app state, and drives the app from its start.
 */
public abstract class AppTestBase {
	/**
	 * Runs once after each test class, so the next class starts the site afresh.
	 */
	@AfterClass
	public static void stopSite() {
		StandInSite.stop();
	}

	@Before
	public void cleanState() {
		// Starts the site once, and gives each test its data set afresh.
		StandInSite.start();
		// A limit of the host: on SDK 35 LocalActivityManager fails while this platform flag is on.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// FEATURE_FLAGS is the static field that Flags reads, so every flag check sees the fake.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// Tasks a previous test left queued (the cover fetch among them) finish before its files go.
		drainTasks();
		// The app keeps its ini file and images on the real /sdcard of this machine.
		deleteDir(new File("/sdcard/cnbetaReader"));
		// New instances, or null, go into the static fields so that no queued task or cached data
		// carries over.
		ReflectionHelpers.setStaticField(TaskManager.class, "mManager",
				ReflectionHelpers.callConstructor(TaskManager.class));
		ReflectionHelpers.setStaticField(DataCenter.class, "dataCenter", null);
		ReflectionHelpers.setStaticField(NotifyManager.class, "notifyManager",
				ReflectionHelpers.callConstructor(NotifyManager.class));
		// Another limit of the host: Robolectric's getParent() ignores the parent that
		// LocalActivityManager gives each tab page, so hand it on before the page is created.
		app().registerActivityLifecycleCallbacks(new EmbeddedParents());
	}

	private static class EmbeddedParents implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			// Only embedded tab pages have an mParent; top-level activities are left alone.
			if (parent != null) {
				shadowOf(activity).setParent(parent);
			}
		}

		public void onActivityCreated(Activity activity, Bundle b) {}
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle b) {}
		public void onActivityDestroyed(Activity activity) {}
	}

	/** Waits until the tasks running or queued now have finished. */
	protected static void drainTasks() {
		CountDownLatch drained = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so the countdown runs only after
		// everything queued before it. The await gives up after 30 s without failing.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			drained.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void deleteDir(File dir) {
		// listFiles gives null for a plain file or a missing path, so the recursion stops there
		// and delete removes the file.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/** Lets the main looper run, its clock moving on, until cond holds; fails after 20 s. */
	protected static void waitFor(String strWhat, BooleanSupplier cond) {
		// The 20 s limit is real time, while idleFor moves the looper clock 50 ms each round, so
		// delayed posts such as the task pump also run.
		long nEnd = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < nEnd) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				// The short real sleep lets background threads, such as HTTP tasks, make progress
				// between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last check before failing, so a condition met in the final round still passes.
		assertTrue("timed out waiting for " + strWhat, cond.getAsBoolean());
	}

	/** The launcher, as the system starts it. */
	protected static CoverActivity startCover() {
		return Robolectric.buildActivity(CoverActivity.class).setup().get();
	}

	/** Starts the app from its launcher and follows it into MainActivity. */
	protected static MainActivity startMain() {
		CoverActivity cover = startCover();
		// 1100 ms of looper time passes before the started intent is read, so a delayed start from
		// the cover screen has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Robolectric records the started intent but does not launch it, so MainActivity is built
		// from it here.
		Intent intent = shadowOf(cover).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The page the given tab shows now. */
	protected static BaseTabActivity page(MainActivity main) {
		// MainActivity's current activity is a MultiActivityTab, and that tab's current tab is the
		// page.
		return ((MultiActivityTab) main.getCurrentActivity()).getCurrentTab();
	}

	protected static BaseTabActivity openTab(MainActivity main, int nIndex) {
		((android.widget.RadioGroup) main.findViewById(R.id.bottomMenu)).getChildAt(nIndex).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return page(main);
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
