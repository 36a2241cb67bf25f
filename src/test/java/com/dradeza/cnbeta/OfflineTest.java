/*
 * Checks offline caching in two ways. The first is the home page's offline button, which fetches
 * the content of every article on the first list page. The second is OfflineService, which fetches
 * the first list page on a timer once bAutoOffline is set. count tallies the requests StandInSite
 * has recorded that contain a given text, so every fetch is measured by its request string. After
 * the button's download, the test stops StandInSite and opens an article, so its content can only
 * come from what was stored.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.MainHomeActivity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.util.PrefUtil;
import com.quararex.lib.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInSite;

/** The home page's 离线下载 and the automatic offline service. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppTestBase {
	private static long count(String strPart) {
		// Counts every recorded request containing strPart, so a request made twice counts twice.
		return StandInSite.requests().stream().filter(s -> s.contains(strPart)).count();
	}

	@Test
	public void offlineButtonCachesEveryArticleOfPage1() {
		MainActivity main = startMain();
		MainHomeActivity home = (MainHomeActivity) page(main);
		waitFor("home list", () -> home.getListView().getAdapter().getCount() > 1);
		home.findViewById(R.id.btnOfflineDownload).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要离线下载吗", shadowOf(dialog).getMessage().toString());
		// The download starts only from the confirmation dialog's positive button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor("completion toast", () -> ShadowToast.getTextOfLatestToast().endsWith("离线下载已经完成"));
		// The article count is adapter rows minus headers. The toast and the notification must
		// both name that count; for example, 20 articles give 20个新闻离线下载已经完成.
		int nArticles = home.getListView().getAdapter().getCount() - home.getListView().getHeaderViewsCount();
		assertEquals(nArticles + "个新闻离线下载已经完成", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(nArticles + "个新闻离线下载已经完成", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Exactly one content request per article shows each article was fetched, and fetched only
		// once.
		waitFor("every article's content", () -> count("m.cnbeta.com/marticle.php?sid=") == nArticles);
		// One more second of looper time lets pending main-thread work from the download finish
		// before StandInSite stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Once StandInSite is stopped, the article page can only be built from what the download
		// stored.
		StandInSite.stop();
		PrefUtil.setPreferInt("nShowImageType", 1);
		home.getListView().performItemClick(null, nArticles, nArticles);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(NewDetailActivity.class.getName(), intent.getComponent().getClassName());
		NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
		WebView web = detail.findViewById(R.id.webview);
		waitFor("cached article shown", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The loaded HTML must be longer than an empty page, which shows stored content was
		// actually rendered.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.length() > "<html><body></body></html>".length());
	}

	@Test
	public void autoOfflineServiceFetchesListEveryFiveMinutes() {
		// The flag is set before startup so that MainActivity starts the service during launch.
		PrefHelper.setPreferBoolean(app(), "PrefsFile", "bAutoOffline", true);
		startMain();
		Intent intent = shadowOf(app()).getNextStartedService();
		// Resolving the recorded intent shows it reaches OfflineService, whatever form the intent
		// itself takes.
		assertEquals(OfflineService.class.getName(), app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// The system starts the service the intent resolves to.
		ServiceController<OfflineService> service = Robolectric.buildService(OfflineService.class, intent).create();
		// Creating the service triggers the first list fetch. nBefore records the count seen so
		// far, so the periodic fetch is measured against it.
		waitFor("first list", () -> count("pagedata0.php?pageID=1") > 0);
		long nBefore = count("pagedata0.php?pageID=1");

		// Five minutes of looper time must bring exactly one more list fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitFor("periodic list fetch", () -> count("pagedata0.php?pageID=1") == nBefore + 1);

		// After destroy, ten more minutes, which is two periods, must add no fetch, showing the
		// timer stops with the service.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(nBefore + 1, count("pagedata0.php?pageID=1"));
	}
}
