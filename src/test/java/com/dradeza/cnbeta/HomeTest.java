/*
 * Covers the home news list and its neighbours: paging and pull refresh, read and favourite marks,
 * the list-mode switch, a recycled row, the cache bar while the site is down, the topic list and
 * the top-10 tab. Some tests seed the database through DataCenter before startMain so the rows can
 * be checked against it. Site requests are counted to see which loads really went out. Loads
 * finish asynchronously, so each check first waits on a condition or idles the main looper.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.MainHomeActivity;
import com.dradeza.cnbeta.activity.MainTop10Activity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.activity.TopicNewsListActivity;
import com.dradeza.cnbeta.adapter.NewsListItemAdapter;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {
	private static long requestsFor(String strPart) {
		// Counts every request containing the given part, so repeated loads of one page add up,
		// e.g. two page-one loads give 2.
		return StandInSite.requests().stream().filter(r -> r.contains(strPart)).count();
	}

	private static MainHomeActivity home(MainActivity main) {
		MainHomeActivity home = (MainHomeActivity) page(main);
		// getCount includes the header, so 11 means one page of 10 articles.
		waitFor("the home list", () -> home.getListView().getCount() == 11);
		return home;
	}

	/**
	 * Unlike pullToRefresh it does not scroll up first, so callers select position 0 and idle
	 * beforehand; the drag is 300 pixels down from y 10.
	 */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 310, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 310, 0));
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// Idling runs the work queued by the scroll, so any load-more request is issued before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView rowTitle(ListView list, int nRow) {
		return list.getChildAt(nRow).findViewById(R.id.news_name);
	}

	@Test
	public void homeListLoadsMorePagesUntilAShortOneAndPullRefreshesIt() {
		ListView list = home(startMain()).getListView();
		scrollToEnd(list);
		waitFor("page 2", () -> list.getCount() == 21);
		scrollToEnd(list);
		// Page two added 10 rows and page three only 7, giving 28.
		waitFor("page 3", () -> list.getCount() == 28);
		scrollToEnd(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling to the end of the short third page requests no fourth page.
		assertEquals(0, requestsFor("pageID=4"));

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier page-one count is kept, so the pull must add exactly one request.
		long nBefore = requestsFor("pageID=1");
		pull(list);
		waitFor("the refreshed page 1", () -> list.getCount() == 11);
		assertEquals(nBefore + 1, requestsFor("pageID=1"));
		shadowOf(Looper.getMainLooper()).idle();
		// After the refresh, the header at child 0 has collapsed to zero height.
		assertEquals(0, list.getChildAt(0).getHeight());
	}

	@Test
	public void rowsMarkReadAndFavouredArticlesAndTheListModeSwitchesRows() {
		// Initialising DataCenter opens the database before the app starts, so articles can be
		// seeded.
		DataCenter.getInstance().init(app());
		AppDBHelper db = DataCenter.getInstance().getDB();
		for (int nId : new int[] { 170527, 170526 }) {
			ArticleEntity article = new ArticleEntity();
			article.nId = nId;
			db.addArticle(article);
		}
		db.addReadedInfo(170527);
		db.addFavorInfo(170526);
		MainActivity main = startMain();
		MainHomeActivity home = home(main);
		ListView list = home.getListView();
		// 170527 and 170526 are the first two rows. The read one is prefixed [已读], and the
		// favoured one shows the favour mark.
		assertTrue(rowTitle(list, 1).getText().toString().startsWith("[已读]"));
		assertFalse(rowTitle(list, 2).getText().toString().startsWith("[已读]"));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.new_favored).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.new_favored).getVisibility());
		// Title-only rows have no news_content view.
		assertEquals(null, list.getChildAt(1).findViewById(R.id.news_content));

		home.findViewById(R.id.btnListMode).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 switches to preview rows and stores bTitleNodeList as false.
		shadowOf(dialog).clickOnItem(1);
		waitFor("the preview rows", () -> list.getCount() == 11 && list.getChildAt(1) != null
				&& list.getChildAt(1).findViewById(R.id.news_content) != null);
		assertEquals(Boolean.FALSE, PrefUtil.getPreferBoolean("bTitleNodeList"));
	}

	@Test
	public void aRecycledRowWithoutATopicImageDropsTheIconAndItsLink() {
		DataCenter.getInstance().init(app());
		// false selects the preview rows, which carry the topic icon this test needs.
		PrefUtil.setPreferBoolean("bTitleNodeList", false);
		ListView list = home(startMain()).getListView();
		View row = list.getChildAt(1);
		ImageView icon = row.findViewById(R.id.news_icon);
		assertTrue(icon.hasOnClickListeners());
		NewsListItemAdapter adapter = (NewsListItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// An empty image name, then binding into the same view, is what a reused row for an item
		// without a topic image goes through.
		adapter.getItem(1).strCatalogImage = "";
		// The adapter returns the passed view instead of inflating a new one, so the icon checked
		// below is the same object.
		assertEquals(row, adapter.getView(1, row, list));
		assertFalse(icon.hasOnClickListeners());
		assertNull(icon.getDrawable());
	}

	@Test
	public void cachedListShowsWhileTheSiteIsDownAndTheOldCacheBarReloads() {
		home(startMain());
		StandInSite.stop();
		// The cache is marked 31 minutes old while the site is down. The second start shows the
		// cached list plus the bar with its last update time.
		PrefUtil.setPreferLong("nNewsListCacheTime", System.currentTimeMillis() - 31 * Const.Times.MINUTE);
		MainHomeActivity home = home(startMain());
		View bar = home.findViewById(R.id.refreshLayout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(((TextView) home.findViewById(R.id.head_lastRefreshTextView)).getText().toString()
				.startsWith("上次更新时间："));

		StandInSite.start();
		home.findViewById(R.id.clickLayout).performClick();
		// Tapping the bar requests page one and hides the bar.
		waitFor("the reload", () -> requestsFor("pageID=1") > 0 && bar.getVisibility() == View.GONE);
		waitFor("the reloaded list", () -> home.getListView().getCount() == 11);
	}

	@Test
	public void topicIconOpensTheTopicListAndBackReturnsAndAFailedLoadSaysSo() {
		DataCenter.getInstance().init(app());
		PrefUtil.setPreferBoolean("bTitleNodeList", false);
		MainActivity main = startMain();
		ListView list = home(main).getListView();

		// With the site stopped, the topic load fails. Both the loading text and a toast then read
		// 获取列表失败.
		StandInSite.stop();
		list.getChildAt(1).findViewById(R.id.news_icon).performClick();
		TopicNewsListActivity topic = (TopicNewsListActivity) page(main);
		TextView loadingText = topic.findViewById(R.id.loading_text);
		waitFor("the failure", () -> "获取列表失败".equals(loadingText.getText().toString()));
		assertEquals("获取列表失败", ShadowToast.getTextOfLatestToast());
		// Back returns to the home page inside the same main activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainHomeActivity.class, page(main).getClass());

		StandInSite.start();
		list.getChildAt(1).findViewById(R.id.news_icon).performClick();
		TopicNewsListActivity topic2 = (TopicNewsListActivity) page(main);
		ListView topicList = topic2.getListView();
		waitFor("the topic list", () -> topicList.getCount() > 1);
		// Starts past the header and checks that every article is in 软件, loaded with a topicid=12
		// request.
		for (int i = 0; i < topicList.getAdapter().getCount() - 1; i++) {
			assertEquals("软件", ((ArticleEntity) topicList.getAdapter().getItem(i + 1)).strCatalogName);
		}
		assertTrue(requestsFor("topicid=12") > 0);
	}

	@Test
	public void top10ShowsTheRankingByCategoryAndRefreshReloadsIt() {
		MainTop10Activity top10 = (MainTop10Activity) openTab(startMain(), 1);
		ListView list = top10.findViewById(R.id.listview);
		// The ranking list shows 56 rows after a single request for top10.html.
		waitFor("the ranking", () -> list.getCount() == 56);
		assertEquals(1, requestsFor("top10.html"));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(list);
		// The pull sends a second top10.html request, and the list is rebuilt to the same 56 rows.
		waitFor("the reload", () -> requestsFor("top10.html") == 2);
		waitFor("the ranking again", () -> list.getCount() == 56);
	}

	@Test
	public void tappingARowAsksForTextOnlyThenOpensTheArticle() {
		ListView list = home(startMain()).getListView();
		String strTitle = rowTitle(list, 1).getText().toString();
		// The tap first shows a dialog. Accepting it stores bFullText as true and starts the
		// detail screen with the row's id and title.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(NewDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(170527, intent.getIntExtra("id", 0));
		assertEquals(strTitle, intent.getStringExtra("title"));
		assertEquals(Boolean.TRUE, PrefUtil.getPreferBoolean("bFullText"));
	}
}
