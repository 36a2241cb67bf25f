/*
 * Tests the article screen NewDetailActivity against StandInSite data: opening it from a row,
 * failure and retry, read marking, favourites, the text size, full screen, image mode, slide
 * reading and volume key settings, the comment, score, recommend and share actions, and the image
 * preview. Each test starts the app, waits for the home list and sets preferences. It then taps a
 * row and builds the started activity by hand from its intent, waiting until the web view has its
 * HTML or the failure layout shows. Assertions read views, toasts, started intents and the site's
 * request log and counters.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.CommentsListActivity;
import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.activity.PreviewImageActivity;
import com.dradeza.cnbeta.activity.ShareMeetingActivity;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.util.AppSettings;
import com.dradeza.cnbeta.util.PrefUtil;
import com.quararex.lib.util.MD5Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import standin.StandInSite;

/** The article screen, opened from a list row the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTestBase {
	/**
	 * An image in article 170527's body; its cache file is named by its MD5 plus .png.
	 */
	private static final String IMG = "http://img.cnbeta.com/newsimg/170527/1.png";
	private MainActivity mMain;
	private PageListActivity mHome;

	/** Starts the app and waits for the home list; row 1 is 170527, row 2 170526. */
	private void home() {
		mMain = startMain();
		mHome = (PageListActivity) page(mMain);
		// The count includes the list's extra views; row 0 is not an article.
		waitFor("the home list", () -> mHome.getListView().getCount() == 11);
	}

	private static NewDetailActivity tap(PageListActivity list, int nRow) {
		// Cleared first so that the intent read afterwards is the one this click started.
		shadowOf(app()).clearNextStartedActivities();
		list.getListView().performItemClick(null, nRow, 0);
		return start(shadowOf(app()).getNextStartedActivity());
	}

	private static NewDetailActivity start(Intent intent) {
		NewDetailActivity a = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
		// Either outcome ends the wait, so callers check which one happened.
		waitFor("the body or the failure", () -> html(a) != null || shown(a, R.id.failed_layout));
		return a;
	}

	/** Opens home row nRow with the list's image mode nShowImageType (1 text only, 2 images). */
	private NewDetailActivity read(int nRow, int nShowImageType) {
		home();
		// Set after the list loads but before the tap, so the new article screen reads it.
		PrefUtil.setPreferInt("nShowImageType", nShowImageType);
		return tap(mHome, nRow);
	}

	private static String html(NewDetailActivity a) {
		// The body goes in through loadDataWithBaseURL, so the last such call holds the page HTML;
		// null means nothing has loaded yet.
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	private static boolean shown(NewDetailActivity a, int nId) {
		return a.findViewById(nId).getVisibility() == View.VISIBLE;
	}

	private static String text(View v, int nId) {
		return ((TextView) v.findViewById(nId)).getText().toString();
	}

	private static String text(NewDetailActivity a, int nId) {
		return text(a.getWindow().getDecorView(), nId);
	}

	private static Intent click(NewDetailActivity a, int nId) {
		shadowOf(app()).clearNextStartedActivities();
		a.findViewById(nId).performClick();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void opensWithTitleCountsAndBody() {
		// Row 1 is article 170527, opened with images on.
		NewDetailActivity a = read(1, 2);
		assertEquals("操作系统测试版开放下载", text(a, R.id.article_title));
		assertFalse(text(a, R.id.article_publishtime).isEmpty());
		// The read count and comment count come from the site's data for 170527.
		assertEquals("1420次阅读", text(a, R.id.article_readtimes));
		assertEquals(app().getResources().getColor(R.color.header_textcolor),
				((TextView) a.findViewById(R.id.article_title)).getCurrentTextColor());
		assertEquals("评论(4)", text(a, R.id.imgbtn_comments_list));
		assertTrue(html(a).contains("新操作系统测试版今日开放下载"));
		// The request log shows that the full article page was fetched in image mode.
		assertTrue(StandInSite.requests().contains("GET www.cnbeta.com/articles/170527.htm"));
	}

	@Test
	public void failedLoadSaysSoAndRetries() {
		home();
		PrefUtil.setPreferInt("nShowImageType", 2);
		// With the site stopped the fetch fails, so tap's wait ends on the failure layout.
		StandInSite.stop();
		NewDetailActivity a = tap(mHome, 1);
		assertTrue(shown(a, R.id.failed_layout));
		StandInSite.start();
		// After the restart, the retry button loads the body and hides the failure layout again.
		a.findViewById(R.id.btnFailedRefresh).performClick();
		waitFor("the body", () -> html(a) != null);
		assertFalse(shown(a, R.id.failed_layout));
	}

	@Test
	public void openedArticleShowsAsReadInHomeAndReadList() {
		read(1, 2);
		ListView list = mHome.getListView();
		// getView builds row 1 afresh, so its title carries the read prefix now that 170527 has
		// been opened.
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.news_name).startsWith("[已读]"));
		// Tab 3 holds a menu list; its item 1 opens the list of read articles.
		ListView menu = openTab(mMain, 3).findViewById(R.id.mycnBetaList);
		menu.performItemClick(null, 1, 0);
		ListView readList = ((PageListActivity) page(mMain)).getListView();
		// Only article rows count; the header and footer views are subtracted.
		waitFor("the read list", () -> readList.getCount() - readList.getHeaderViewsCount() - readList.getFooterViewsCount() == 1);
		// Item 1 is the first article after the header.
		assertEquals(170527, ((ArticleEntity) readList.getAdapter().getItem(1)).nId);
	}

	@Test
	public void favourButtonAddsAndRemovesAStoredArticle() {
		home();
		PageListActivity top10 = (PageListActivity) openTab(mMain, 1);
		// More than two rows, so that row 2 exists.
		waitFor("the top10 list", () -> top10.getListView().getCount() > 2);
		AppDBHelper db = DataCenter.getInstance().getDB();
		// Emptying the stored articles means the favourites page holds only what this test adds.
		db.deleteAllArticle();
		NewDetailActivity a = tap(top10, 2);
		// Whatever article row 2 holds, its id comes from the started intent.
		int nId = a.getIntent().getIntExtra("id", 0);
		assertFalse(text(a, R.id.article_publishtime).isEmpty());
		// The button's background resource shows the state: nofavored before a click, favored
		// after.
		assertEquals(R.drawable.nofavored, shadowOf(a.findViewById(R.id.imgbtn_add2fav).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.imgbtn_add2fav).performClick();
		assertEquals(R.drawable.favored, shadowOf(a.findViewById(R.id.imgbtn_add2fav).getBackground()).getCreatedFromResId());
		// The stored favourite is read back from the first database page of 10.
		assertEquals(nId, db.getPagesFavoredArticles(10, 0).getItem(0).nId);
		a.findViewById(R.id.imgbtn_add2fav).performClick();
		assertEquals(R.drawable.nofavored, shadowOf(a.findViewById(R.id.imgbtn_add2fav).getBackground()).getCreatedFromResId());
		// A second click removes it, which leaves the page empty.
		assertEquals(0, db.getPagesFavoredArticles(10, 0).size());
	}

	@Test
	public void textSizeAndFullScreenFollowSettings() {
		NewDetailActivity a = read(1, 2);
		// With no preference set, the font size is 16 and full screen is off.
		assertEquals(16, ((WebView) a.findViewById(R.id.webview)).getSettings().getDefaultFontSize());
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PrefUtil.setPreferInt("nTextSize", 20);
		PrefUtil.setPreferBoolean("bFullScreen", true);
		// The settings are read when the screen opens, so row 1 is opened again to pick them up.
		a = tap(mHome, 1);
		assertEquals(20, ((WebView) a.findViewById(R.id.webview)).getSettings().getDefaultFontSize());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The full screen button clears the flag again.
		a.findViewById(R.id.imgbtn_fullscreen).performClick();
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void textOnlyModeDropsImagesUntilShowImage() {
		// Text-only mode fetches the mobile page of the article and leaves out every img tag.
		NewDetailActivity a = read(1, 1);
		assertTrue(StandInSite.requests().contains("GET m.cnbeta.com/marticle.php?sid=170527"));
		assertTrue(html(a).contains("新操作系统测试版今日开放下载"));
		assertFalse(html(a).contains("<img"));
		assertTrue(shown(a, R.id.imgbtn_showimage));
		// The show image button reloads the body with images and then hides itself.
		a.findViewById(R.id.imgbtn_showimage).performClick();
		waitFor("the body with images", () -> html(a).contains("<img"));
		assertFalse(shown(a, R.id.imgbtn_showimage));
	}

	@Test
	public void commentButtonsOpenListAndDialog() {
		NewDetailActivity a = read(1, 2);
		// The comments button starts CommentsListActivity with the article id and title as extras.
		Intent intent = click(a, R.id.imgbtn_comments_list);
		assertEquals(CommentsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(170527, intent.getIntExtra("id", 0));
		assertEquals("操作系统测试版开放下载", intent.getStringExtra("title"));
		// The add comment button opens a dialog instead of an activity.
		a.findViewById(R.id.imgbtn_addcomment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.addCommentLayout) != null);
	}

	@Test
	public void scoringShowsTheNewAverageAndCount() {
		NewDetailActivity a = read(1, 2);
		// The score button opens a dialog with an event rating bar and a quality rating bar.
		a.findViewById(R.id.imgbtn_score).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.btnScoreEvent)).setRating(5);
		((RatingBar) dialog.findViewById(R.id.btnScoreQuality)).setRating(1);
		dialog.findViewById(R.id.btnSubmit).performClick();
		View d = dialog.getWindow().getDecorView();
		// The labels are filled in only when the site's reply arrives, so the wait looks for the
		// count marker in both.
		waitFor("both scores", () -> text(d, R.id.txScoreEvent).contains("次") && text(d, R.id.txScoreQuality).contains("次"));
		// Five scores averaging 4.4 total 22, and at 3.8 they total 19; these are the figures the
		// site returns after this vote.
		assertEquals("事件分：4.4（5次打分）", text(d, R.id.txScoreEvent));
		assertEquals("质量分：3.8（5次打分）", text(d, R.id.txScoreQuality));
	}

	@Test
	public void recommendRaisesTheCountInTheList() {
		NewDetailActivity a = read(1, 2);
		// The wait ends on the success toast of the dig request.
		a.findViewById(R.id.imgbtn_dig).performClick();
		waitFor("the dig", () -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
		// The site now counts 10 digs for 170527, and the home row shows the same number.
		assertEquals(10, StandInSite.digCount(170527));
		ListView list = mHome.getListView();
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.news_recommend_times).contains("10"));
	}

	private static Intent share(NewDetailActivity a, int nWayId) {
		// The dialog opens first, then the record is cleared, so only the chosen channel's intent
		// is read.
		a.findViewById(R.id.imgbtn_share).performClick();
		shadowOf(app()).clearNextStartedActivities();
		ShadowDialog.getLatestDialog().findViewById(nWayId).performClick();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void shareChooserSendsToBoundWeiboMailAndSms() {
		NewDetailActivity a = read(1, 2);
		String strUrl = "http://www.cnbeta.com/articles/170527.htm";
		// A stored SinaWeiboToken marks that channel as bound, so its button starts
		// ShareMeetingActivity with the "to", url and title extras.
		PrefUtil.setPreferString("SinaWeiboToken", "token");
		Intent intent = share(a, R.id.btnShareFromSinaWeibo);
		assertEquals(ShareMeetingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sina", intent.getStringExtra("to"));
		assertEquals(strUrl, intent.getStringExtra("url"));
		assertEquals("操作系统测试版开放下载", intent.getStringExtra("title"));

		// The btnShareFromQQWeibo channel has no token, so nothing starts and a toast about
		// binding appears instead.
		assertNull(share(a, R.id.btnShareFromQQWeibo));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("微博绑定"));

		// The mail and SMS intents carry the article link in their text extras.
		intent = share(a, R.id.btnShareFromEmail);
		assertEquals("mailto:", intent.getDataString());
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains(strUrl));
		intent = share(a, R.id.btnShareFromSMS);
		assertEquals("smsto:", intent.getDataString());
		assertTrue(intent.getStringExtra("sms_body").contains(strUrl));
		// The last button wraps a send in the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, share(a, R.id.btnShareFromOther).getAction());
	}

	/** A horizontal fling on the body from x1 to x2. */
	private static Intent fling(NewDetailActivity a, float x1, float x2) {
		// Down, a move through the midpoint, then up, 100 ms in all along y 100, so the motion
		// reads as a quick horizontal swipe.
		View v = a.findViewById(R.id.webview);
		long t = SystemClock.uptimeMillis();
		shadowOf(app()).clearNextStartedActivities();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 100, 0));
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void slideReadingOpensNeighboursWhenOpen() {
		NewDetailActivity a = read(2, 2);
		// A right-to-left fling asks for the next article; with default settings nothing starts.
		assertNull(fling(a, 250, 50));

		// Setting bCloseSlide to false turns slide reading on.
		PrefUtil.setPreferBoolean("bCloseSlide", false);
		Intent next = fling(a, 250, 50);
		// From row 2, 170526, the next article is 170527, the row above it, and the current screen
		// finishes.
		assertEquals(170527, next.getIntExtra("id", 0));
		assertTrue(a.isFinishing());
		// The 170526 screen is rebuilt from its own intent, and a left-to-right fling then opens
		// 170525, the previous article.
		assertEquals(170525, fling(start(a.getIntent()), 50, 250).getIntExtra("id", 0));
		// 170527 is the top row, so a further next fling starts nothing and shows the no-next
		// toast.
		assertNull(fling(start(next), 250, 50));
		assertEquals("没有下一篇了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volumeKeysScrollOnlyWhenEnabled() {
		NewDetailActivity a = read(1, 2);
		WebView web = a.findViewById(R.id.webview);
		// With the volume option off, a volume key leaves the page unscrolled.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, web.getScrollY());
		PrefUtil.setPreferBoolean("bOpenVolume", true);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(web.getScrollY() > 0);
		// Volume down scrolls by one height of layout_webview, and volume up goes back to 0.
		assertEquals(a.findViewById(R.id.layout_webview).getHeight(), web.getScrollY());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, web.getScrollY());
	}

	@Test
	public void tappingAnImageOpensItsPreview() {
		NewDetailActivity a = read(1, 2);
		// The image is cached under the MD5 of its URL plus .png, and the HTML is rewritten to
		// point at that file.
		String strFile = MD5Helper.getStringMD5(IMG) + ".png";
		waitFor("the cached image", () -> html(a).contains("src=\"" + strFile + "\""));
		assertTrue(new File(AppSettings.getImagePath(app()) + strFile).exists());
		WebView web = a.findViewById(R.id.webview);
		shadowOf(app()).clearNextStartedActivities();
		// Calling the client directly stands in for a tap on the image; it returns true to take
		// over the load and starts PreviewImageActivity with the URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IMG));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(PreviewImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(IMG, intent.getStringExtra("url"));
		PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
		// The preview shows image_layout once the image has loaded.
		waitFor("the preview", () -> preview.findViewById(R.id.image_layout).getVisibility() == View.VISIBLE);
	}
}
