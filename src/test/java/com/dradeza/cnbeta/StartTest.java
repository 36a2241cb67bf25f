/*
 * Checks startup and the main tab frame. The cover screen must hand over to MainActivity exactly
 * once, by its timer or by a tap, and a fetched cover image must show on the next start. The five
 * tabs must each show their first page both by tap and by the tab-change broadcast. Tab buttons
 * must draw their icon above the label inside the bar, and the skin-change broadcast must reset
 * the header colours of opened tabs. Back must return within a tab before it closes the app.
 * FIRST_PAGES holds each tab's first page class, indexed by tab number.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dradeza.cnbeta.activity.CoverActivity;
import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.MainCommentsActivity;
import com.dradeza.cnbeta.activity.MainHomeActivity;
import com.dradeza.cnbeta.activity.MainMoreActivity;
import com.dradeza.cnbeta.activity.MainMyCnBetaActivity;
import com.dradeza.cnbeta.activity.MainTop10Activity;
import com.dradeza.cnbeta.activity.ReadingSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
	private static final Class<?>[] FIRST_PAGES = { MainHomeActivity.class, MainTop10Activity.class,
			MainCommentsActivity.class, MainMyCnBetaActivity.class, MainMoreActivity.class };

	@Test
	public void coverOpensMainOnceWithFiveTabsAndTheHomeList() {
		CoverActivity cover = startCover();
		assertNotNull(cover.findViewById(R.id.app_name1));
		// Nothing starts straight away. After 1100 ms of looper time the timed start has fired,
		// and the second null check proves it fired only once.
		assertNull(shadowOf(cover).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent intent = shadowOf(cover).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(shadowOf(cover).getNextStartedActivity());
		assertTrue(cover.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildCount());
		ListView list = page(main).findViewById(R.id.listview);
		waitFor("the home list", () -> list.getCount() == 11);
	}

	@Test
	public void tapOpensMainOnceAndTheFetchedCoverShowsOnTheNextStart() {
		CoverActivity cover = startCover();
		String strCover = "/sdcard/cnbetaReader/image/cnBetaReaderCover.jpg";
		// The cover fetch is detected in StandInSite's request log, and drainTasks then lets the
		// file be written before it is decoded.
		waitFor("the cover fetch", () -> StandInSite.requests().contains("GET cover.example/cnbeta/cnBetaReaderCover.jpg"));
		drainTasks();
		assertNotNull(BitmapFactory.decodeFile(strCover));
		// The tap starts main at once; after the timer delay no second start may follow.
		cover.findViewById(R.id.layout_cover).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNull(shadowOf(cover).getNextStartedActivity());

		CoverActivity next = startCover();
		// On the next start the saved file is used as the cover's background.
		assertTrue(next.findViewById(R.id.layout_cover).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void eachTabShowsItsFirstPageByTapAndByBroadcast() {
		MainActivity main = startMain();
		// Tabs are opened from last to first so that every call switches page, including the final
		// switch back to tab 0, which is the tab shown at start.
		for (int i = FIRST_PAGES.length - 1; i >= 0; i--) {
			assertEquals(FIRST_PAGES[i], openTab(main, i).getClass());
			// First pages have no back button.
			assertNull(page(main).findViewById(R.id.back));
		}
		for (int i = 0; i < FIRST_PAGES.length; i++) {
			app().sendBroadcast(new Intent(Const.Broadcast.ACTION_CHANGE_TAB)
					.putExtra(Const.Broadcast.CURRENT_TAB_INDEX, i));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(FIRST_PAGES[i], page(main).getClass());
			assertEquals(i, main.getCurrentTab());
		}
		// Sent while tab 4 is current, a broadcast with no index extra must select tab 0.
		app().sendBroadcast(new Intent(Const.Broadcast.ACTION_CHANGE_TAB));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.getCurrentTab());
	}

	/** Records where a tab button draws its icon and label. */
	private static class Recorder extends Canvas {
		/**
		 * Destination rectangle of the last bitmap drawn.
		 */
		Rect icon;
		String strLabel;
		/**
		 * Baseline y of the last text drawn.
		 */
		float y;

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			icon = new Rect(dst);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			strLabel = text;
			this.y = y;
		}
	}

	@Test
	public void tabButtonsDrawTheirIconWithTheLabelUnderItInsideTheBar() {
		MainActivity main = startMain();
		View button = ((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildAt(0);
		Recorder canvas = new Recorder();
		// The background's current state drawable draws both the icon and the label, and the
		// recorder captures where each lands.
		button.getBackground().getCurrent().draw(canvas);
		assertEquals("首页", canvas.strLabel);
		// The icon is drawn at the full height of its bitmap.
		assertEquals(BitmapFactory.decodeResource(app().getResources(), R.drawable.tab_home_on).getHeight(),
				canvas.icon.height());
		// The icon must sit wholly above the label's baseline, and the baseline must fall within
		// the button's height.
		assertTrue(canvas.icon.top >= 0 && canvas.icon.bottom < canvas.y);
		assertTrue(canvas.y <= button.getHeight());
	}

	@Test
	public void skinChangeBroadcastRethemesTheOpenTabs() {
		MainActivity main = startMain();
		View home = openTab(main, 0).findViewById(R.id.headerLayout);
		View header = openTab(main, 4).findViewById(R.id.headerLayout);
		// Both headers are painted black first, so the colour check passes only if the broadcast
		// set them again.
		home.setBackgroundColor(Color.BLACK);
		header.setBackgroundColor(Color.BLACK);
		app().sendBroadcast(new Intent(Const.Broadcast.BROADCAST_SKIN_CHANGE));
		shadowOf(Looper.getMainLooper()).idle();
		for (View v : new View[] { home, header }) {
			assertEquals(app().getResources().getColor(R.color.header_background),
					((ColorDrawable) v.getBackground()).getColor());
		}
	}

	@Test
	public void backInsideATabReturnsToItsFirstPage() {
		MainActivity main = startMain();
		MainMoreActivity more = (MainMoreActivity) openTab(main, 4);
		ListView settings = more.findViewById(R.id.settingList);
		// Row 1 of the More settings opens reading settings within the tab.
		settings.performItemClick(settings.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ReadingSettingActivity.class, page(main).getClass());

		// The first back returns to the tab's first page without finishing; a second back on that
		// first page finishes main.
		pressBack(main);
		assertEquals(MainMoreActivity.class, page(main).getClass());
		assertTrue(!main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	private static void pressBack(MainActivity main) {
		// Sending down and then up makes a full back press, and running the looper applies it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
