/*
 * Tests the skin pages of the More tab. They cover the skin list from the site, downloading a skin
 * package with its notifications, the download list with pause, resume and install, and applying
 * or dropping an installed skin. openSkins starts the app, swaps the static NotifyManager instance
 * for a new one, opens settings row 3 and waits until the site's skins are listed. Downloads are
 * tracked through DataCenter's DownloadInfo records keyed by skin id. A finished package is
 * checked on disk by its size and by a zip entry. row runs the looper before reading a child, so
 * the views reflect the latest adapter state.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.DownloadListActivity;
import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.SkinListActivity;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.util.AppSettings;
import com.dradeza.cnbeta.util.PrefUtil;
import com.quararex.lib.util.MD5Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import standin.StandInSite;

/** 更多 / 皮肤主题: the skin list, downloading a skin package, the download list and applying a skin. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest extends AppTestBase {
	/**
	 * Package name of skin 1; installing a package with this name makes the list offer the skin
	 * for use.
	 */
	private static final String PKG = "com.dradeza.cnbeta.skin.blue";
	/**
	 * Download address of skin 1; its MD5 names the file the package is saved to.
	 */
	private static final String APK = "http://www.skinhost.example/cnbeta/skin/1.0/blue.apk";

	/**
	 * Set by openSkins or by the test itself, and read by openDownloads to get the tab's current
	 * page.
	 */
	private MainActivity mMain;

	/** From the start of the app: 更多 tab, then 皮肤主题, until the site's skins are listed. */
	private SkinListActivity openSkins() {
		mMain = startMain();
		// NotifyManager is a process-wide singleton bound to the context it first saw; this run has its own.
		ReflectionHelpers.setStaticField(NotifyManager.class, "notifyManager", ReflectionHelpers.callConstructor(NotifyManager.class));
		ListView settings = openTab(mMain, 4).findViewById(R.id.settingList);
		// Row 3 of the settings list opens the skin page.
		settings.performItemClick(null, 3, 3);
		SkinListActivity skins = (SkinListActivity) page(mMain);
		// Waiting for at least four rows beyond the headers means the site's skins have joined the
		// default row.
		waitFor("skin list", () -> skins.getListView().getAdapter().getCount() > skins.getListView().getHeaderViewsCount() + 3);
		return skins;
	}

	/** The row the list shows now for item nIndex (0 is the default skin), after the looper has run. */
	private static View row(ListView list, int nIndex) {
		shadowOf(Looper.getMainLooper()).idle();
		// Converts an item index to a visible child index by adding the header views and
		// subtracting the first visible position. For example, one header, item 1 and first
		// visible position 0 give child 2.
		return list.getChildAt(list.getHeaderViewsCount() + nIndex - list.getFirstVisiblePosition());
	}

	private static String text(View row, int nId) {
		return ((TextView) row.findViewById(nId)).getText().toString();
	}

	private static void tapStatus(SkinListActivity skins, int nIndex) {
		row(skins.getListView(), nIndex).findViewById(R.id.btnSkinStatus).performClick();
	}

	private DownloadListActivity openDownloads(SkinListActivity skins) {
		skins.findViewById(R.id.btnDownloadList).performClick();
		// The download list opens inside the same tab, so it is read as the tab's current page.
		return (DownloadListActivity) page(mMain);
	}

	private static DownloadInfo download() {
		return download("1");
	}

	private static DownloadInfo download(String strSkinId) {
		return DataCenter.getInstance().getDownloadInfo(strSkinId);
	}

	private static File apkFile() {
		// The path is the APK directory, then the MD5 of APK, then .apk; the install intent must
		// point at this same path.
		return new File(AppSettings.getApkPath(app()) + MD5Helper.getStringMD5(APK) + ".apk");
	}

	private static void assertWholePackage() throws Exception {
		File f = apkFile();
		// The file length must equal the size recorded for skin 1, and the zip must hold
		// META-INF/SKIN.txt, so a partial or broken file fails.
		assertEquals(DataCenter.getInstance().getSkinInfoById("1").nSize, f.length());
		try (ZipFile zip = new ZipFile(f)) {
			assertNotNull(zip.getEntry("META-INF/SKIN.txt"));
		}
	}

	@Test
	public void skinListShowsNameVersionSizeAndState() {
		ListView list = openSkins().getListView();
		// Item 0 is the default skin and item 1 is the first skin from the site.
		View def = row(list, 0), blue = row(list, 1);
		assertEquals("默认皮肤", text(def, R.id.skin_name));
		assertEquals("使用中", text(def, R.id.btnSkinStatus));
		assertEquals("海蓝", text(blue, R.id.skin_name));
		assertEquals("1.0", text(blue, R.id.skin_version));
		// The size is shown in whole kilobytes followed by KB.
		assertTrue(text(blue, R.id.skin_size).matches("\\d+KB"));
		assertEquals("下 载", text(blue, R.id.btnSkinStatus));
		assertEquals("翠绿", text(row(list, 2), R.id.skin_name));
	}

	@Test
	public void downloadFetchesPackageWithNotificationAndFinishedRow() throws Exception {
		SkinListActivity skins = openSkins();
		// The rows a pull fetches again are the ones the download then updates.
		CommentsTest.pullToRefresh(skins.getListView());
		// One second of looper time and drainTasks let the refresh finish before the download is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drainTasks();
		tapStatus(skins, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// While the download runs, its progress notification uses the global id and the library's
		// own layout.
		Notification progress = shadowOf(nm).getNotification(NotifyManager.GLOBAL_NOTIFY_ID);
		assertEquals(R.layout.lib_notification, progress.contentView.getLayoutId());
		// Inflating the remote views runs each of NotifyManager's actions against the layout.
		assertEquals("海蓝", ((TextView) progress.contentView.apply(app(), null).findViewById(R.id.rc_title)).getText().toString());

		// A second tap on the same skin is refused with a toast rather than being queued twice.
		tapStatus(skins, 1);
		assertEquals("已经在下载队列中", ShadowToast.getTextOfLatestToast());
		// Skin 2 is queued behind skin 1.
		tapStatus(skins, 2);

		// One download runs at a time; the queued one starts when the first has finished.
		DownloadListActivity downloads = openDownloads(skins);
		ListView list = downloads.findViewById(R.id.download_list);
		// The finished notification follows the status on the download's thread.
		waitFor("finished downloads", () -> download("1").nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED
				&& download("2").nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED
				&& shadowOf(nm).getNotification(download().nCookie) != null);
		assertWholePackage();
		assertEquals("海蓝", text(row(list, 1), R.id.app_name));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layout_time).getVisibility());
		assertEquals("下载完成，点击安装", shadowOf(nm).getNotification(download().nCookie).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Exactly one request for the package file shows that the repeated tap did not fetch it
		// again.
		assertEquals(1, StandInSite.requests().stream().filter(s -> s.endsWith("/blue.apk")).count());
		// Back on the skin page the downloaded skin is offered for use.
		downloads.findViewById(R.id.back).performClick();
		assertEquals("使 用", text(row(skins.getListView(), 1), R.id.btnSkinStatus));
	}

	@Test
	public void notificationOpensDownloadListAlone() {
		tapStatus(openSkins(), 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent supplies the saved intent, which starts
		// DownloadListActivity on its own, outside the main tabs.
		Intent intent = shadowOf(shadowOf(nm).getNotification(NotifyManager.GLOBAL_NOTIFY_ID).contentIntent).getSavedIntent();
		DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
		ListView list = downloads.findViewById(R.id.download_list);
		waitFor("finished download", () -> download().nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout_time).getVisibility());
		downloads.findViewById(R.id.back).performClick();
		// Opened on its own, the page finishes on back instead of switching tab pages.
		assertTrue(downloads.isFinishing());
	}

	@Test
	public void pausedDownloadResumesToWholeFile() throws Exception {
		SkinListActivity skins = openSkins();
		tapStatus(skins, 1);
		DownloadListActivity downloads = openDownloads(skins);
		ListView list = downloads.findViewById(R.id.download_list);
		// Tapping a running row pauses it: the status becomes cancel and the row shows the
		// manual-pause text.
		list.performItemClick(null, 0, 0);
		assertEquals(DownloadInfo.DOWNLOAD_STATUS_CANCEL, download().nStatus);
		assertEquals("已被手工暂停", text(row(list, 0), R.id.app_download_percent));
		// Two seconds later the status is still cancel, so the pause holds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(DownloadInfo.DOWNLOAD_STATUS_CANCEL, download().nStatus);

		// A second tap resumes the download. The finished file must then pass the same size and
		// zip checks as an uninterrupted download.
		list.performItemClick(null, 0, 0);
		waitFor("resumed download", () -> download().nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
		assertWholePackage();
	}

	@Test
	public void finishedRowAsksSystemToInstall() {
		SkinListActivity skins = openSkins();
		tapStatus(skins, 1);
		DownloadListActivity downloads = openDownloads(skins);
		waitFor("finished download", () -> download().nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
		((ListView) downloads.findViewById(R.id.download_list)).performItemClick(null, 0, 0);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apkFile().getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void installedSkinIsAppliedAndDefaultTakenBack() {
		// Registering a package named PKG before the app starts makes skin 1 count as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		shadowOf(app().getPackageManager()).installPackage(info);
		SkinListActivity skins = openSkins();
		ListView list = skins.getListView();
		assertEquals("使 用", text(row(list, 1), R.id.btnSkinStatus));

		tapStatus(skins, 1);
		// Applying the skin stores its package name in sCurrentSkinTheme and marks only that row
		// as in use.
		assertEquals(PKG, PrefUtil.getPreferString("sCurrentSkinTheme"));
		assertEquals("海蓝 皮肤已经生效", ShadowToast.getTextOfLatestToast());
		assertEquals("使用中", text(row(list, 1), R.id.btnSkinStatus));
		assertEquals("使 用", text(row(list, 0), R.id.btnSkinStatus));
		// After the reset, tapping the skin already in use shows no toast.
		ShadowToast.reset();
		tapStatus(skins, 1);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Choosing the default skin stores an empty theme name and moves the in-use mark back to
		// row 0.
		tapStatus(skins, 0);
		assertEquals("", PrefUtil.getPreferString("sCurrentSkinTheme"));
		assertEquals("使用中", text(row(list, 0), R.id.btnSkinStatus));
	}

	@Test
	public void storedSkinWithoutPackageFallsBackToDefault() {
		mMain = startMain();
		// The stored skin names a package that is not installed, and opening the skin page must
		// reset it to the empty default.
		PrefUtil.setPreferString("sCurrentSkinTheme", PKG);
		ListView settings = openTab(mMain, 4).findViewById(R.id.settingList);
		settings.performItemClick(null, 3, 3);
		assertEquals("", PrefUtil.getPreferString("sCurrentSkinTheme"));
	}
}
