/*
 * Drives the More tab's two lists through Robolectric and checks what each row leads to. The rows
 * cover clearing cached files, reading and comment preferences stored through PrefUtil, the about
 * and thanks pages, and the activities started for feedback, offers and rating. The open helper
 * keeps one MainActivity per test in mMain. It returns to the MainMoreActivity page if another
 * page of that tab is still showing, clears the record of started activities, taps a row and runs
 * the main looper. The tab's new page, toast or started intent can then be checked. Tests that
 * open several rows depend on this reuse, since every page they reach belongs to the same main
 * activity.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.AboutUsActivity;
import com.dradeza.cnbeta.activity.AcknowledgeActivity;
import com.dradeza.cnbeta.activity.CommentSettingActivity;
import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.MainMoreActivity;
import com.dradeza.cnbeta.activity.ReadingSettingActivity;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.util.AppSettings;
import com.dradeza.cnbeta.util.PrefUtil;
import com.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 更多: the settings screens, about, thanks, feedback, rating and the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestBase {
	/**
	 * Shared by open across calls within one test. JUnit builds a new test instance for each test,
	 * so it is null at the start of every test. clearCacheRemovesResponsesAndImages sets it itself
	 * so that its later open reuses that start.
	 */
	private MainActivity mMain;

	/** Taps row nRow of the More tab's list nListId and returns the page it shows. */
	private BaseTabActivity open(int nListId, int nRow) {
		// Starts the app only on the first call; later calls reuse the same main activity, so a
		// reopened page lands in the same tab stack.
		if (mMain == null) {
			mMain = startMain();
		}
		// Tab index 4 is the More tab. If a page pushed by an earlier open is still showing, back
		// returns to the first page so that the list ids can be found.
		BaseTabActivity more = openTab(mMain, 4);
		if (!(more instanceof MainMoreActivity)) {
			more.back();
			more = page(mMain);
		}
		// Clearing the recorded starts means a later getNextStartedActivity sees only what this
		// tap started, not the app's earlier starts.
		shadowOf(app()).clearNextStartedActivities();
		((ListView) more.findViewById(nListId)).performItemClick(null, nRow, 0);
		// Running queued main-thread work lets the click's page switch, toast or activity start
		// happen before the current page is read.
		shadowOf(Looper.getMainLooper()).idle();
		return page(mMain);
	}

	private static void click(BaseTabActivity page, int nId) {
		page.findViewById(nId).performClick();
	}

	/**
	 * Treats a toggle as on from the resource its background drawable was loaded from: any entry
	 * name ending in _selected counts as on. This works only when the background comes from a
	 * resource, because the shadow reports the id it was created from.
	 */
	private static boolean selected(BaseTabActivity page, int nId) {
		int nResId = shadowOf(page.findViewById(nId).getBackground()).getCreatedFromResId();
		return page.getResources().getResourceEntryName(nResId).endsWith("_selected");
	}

	@Test
	public void clearCacheRemovesResponsesAndImages() throws Exception {
		// Starting main directly, rather than through open, lets the test wait for the startup
		// fetch to write the response directory and cover image before it clears them.
		mMain = startMain();
		File response = new File(AppSettings.getResponsePath(app()));
		File cover = new File(Const.Files.COVER_IMAGE_PATH);
		// A thumbnail made by hand shows that the clear also removes image files the app did not
		// fetch itself.
		File thumb = new File(AppSettings.getImagePath(app()), "a.bmp");
		waitFor("the news list and the cover cached", () -> response.isDirectory() && cover.exists());
		thumb.getParentFile().mkdirs();
		assertTrue(thumb.createNewFile());

		// Row 0 of the settings list is the cache page. The three paths are checked with no wait,
		// so the clear must have deleted them by the time the click returns.
		click(open(R.id.settingList, 0), R.id.btnClearImageCache);
		for (File file : new File[] { response, cover, thumb }) {
			assertFalse(file.getPath(), file.exists());
		}
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingSwitchesAreStoredAndShownWhenReopened() {
		// Row 1 of the settings list opens the reading settings page.
		BaseTabActivity page = open(R.id.settingList, 1);
		assertTrue(page instanceof ReadingSettingActivity);
		// All five toggles start off. After each is tapped, the stored values show the slide
		// toggle kept inverted as bCloseSlide false, and the full-text toggle as nShowImageType 2.
		int[] arrayOn = { R.id.btnOpenFullScreen, R.id.btnOpenTitleModeList, R.id.btnOpenSlide, R.id.btnOpenVolume, R.id.btnCloseFullTextMode };
		for (int nId : arrayOn) {
			assertFalse(selected(page, nId));
			click(page, nId);
		}
		assertTrue(PrefUtil.getPreferBoolean("bFullScreen"));
		assertTrue(PrefUtil.getPreferBoolean("bTitleNodeList"));
		assertFalse(PrefUtil.getPreferBoolean("bCloseSlide"));
		assertTrue(PrefUtil.getPreferBoolean("bOpenVolume"));
		assertEquals(2, PrefUtil.getPreferInt("nShowImageType"));

		// Dialog items 0 to 4 map to sizes 20 down to 12 in steps of 2. The last pick, item 4,
		// leaves 12, which the reopened page must label 特小.
		int[] arraySize = { 20, 18, 16, 14, 12 };
		for (int i = 0; i < arraySize.length; i++) {
			click(page, R.id.btnSelectTextSize);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(arraySize[i], PrefUtil.getPreferInt("nTextSize"));
		}

		// The second open goes back to the More list and taps the row again. assertNotSame proves
		// a fresh page was built, so the selected states must come from stored preferences rather
		// than from leftover views.
		BaseTabActivity reopened = open(R.id.settingList, 1);
		assertNotSame(page, reopened);
		page = reopened;
		for (int nId : arrayOn) {
			assertTrue(selected(page, nId));
		}
		assertEquals("特小", ((Button) page.findViewById(R.id.btnSelectTextSize)).getText().toString());
	}

	@Test
	public void commentNameAndFastCommentSavedRefusedWhenEmptyAndCleared() {
		// Row 2 of the settings list opens comment settings.
		BaseTabActivity page = open(R.id.settingList, 2);
		assertTrue(page instanceof CommentSettingActivity);
		// Each row holds an edit box, its save button and its clear button, paired by index with
		// the preference key in arrayKeys.
		int[][] arrayFields = { { R.id.editName, R.id.btnSaveName, R.id.btnClearSaveName },
				{ R.id.editFastComment, R.id.btnSaveFastComment, R.id.btnClearFastComment } };
		String[] arrayKeys = { "sCommentname", "sFastComments" };
		for (int i = 0; i < 2; i++) {
			EditText edit = page.findViewById(arrayFields[i][0]);
			// Saving with an empty box must show a toast starting with 亲 and leave the stored
			// value empty.
			click(page, arrayFields[i][1]);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲"));
			assertEquals("", PrefUtil.getPreferString(arrayKeys[i]));

			edit.setText("小明" + i);
			click(page, arrayFields[i][1]);
			assertEquals("小明" + i, PrefUtil.getPreferString(arrayKeys[i]));

			// Clearing must empty both the stored value and the edit box.
			click(page, arrayFields[i][2]);
			assertEquals("", PrefUtil.getPreferString(arrayKeys[i]));
			assertEquals("", edit.getText().toString());
		}

		// Both order buttons write the single key bCommentDescend: descending stores true and
		// ascending stores false.
		click(page, R.id.btnDescend);
		assertTrue(PrefUtil.getPreferBoolean("bCommentDescend"));
		click(page, R.id.btnAscend);
		assertFalse(PrefUtil.getPreferBoolean("bCommentDescend"));
	}

	@Test
	public void aboutShowsVersionAndClosesAndThanksGoesBack() {
		// Row 3 of the about list starts AboutUsActivity as an activity of its own. The test
		// therefore builds it from the recorded intent instead of reading the tab's page.
		open(R.id.aboutList, 3);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		assertEquals("版本：2.6", ((TextView) about.findViewById(R.id.txVersion)).getText().toString());
		// A tap anywhere on the root layout finishes the about screen.
		about.findViewById(R.id.root_layout).performClick();
		assertTrue(about.isFinishing());

		// Row 4 opens the thanks page inside the tab, and its back button must return the tab to
		// the More list.
		BaseTabActivity page = open(R.id.aboutList, 4);
		assertTrue(page instanceof AcknowledgeActivity);
		click(page, R.id.back);
		assertTrue(page(mMain) instanceof MainMoreActivity);
	}

	@Test
	public void feedbackOffersAndMarketRating() {
		// With checkActivities on, Robolectric lets startActivity succeed only for intents that
		// resolve. The rating row, with nothing to handle its intent, therefore takes the toast
		// path.
		shadowOf(app()).checkActivities(true);
		// The feedback and offers rows still resolve, so their intents are recorded and checked by
		// class name and by action.
		open(R.id.aboutList, 0);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		open(R.id.aboutList, 2);
		assertEquals("com.waps.OFFERS", shadowOf(app()).getNextStartedActivity().getAction());
		open(R.id.aboutList, 1);
		assertEquals("您还没有安装任何市场吧", ShadowToast.getTextOfLatestToast());

		// With the check off, the same rating row's intent is recorded, and its data names the
		// app's own package.
		shadowOf(app()).checkActivities(false);
		open(R.id.aboutList, 1);
		assertEquals("market://details?id=com.dradeza.cnbeta", shadowOf(app()).getNextStartedActivity().getDataString());
	}
}
