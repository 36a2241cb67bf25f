/*
 * Robolectric tests cover binding a Sina or Tencent microblog account and sharing an article
 * through it. signIn goes from the main screen to the account page and clicks the service's row.
 * It plays the authorisation page by passing its WebViewClient a callback URL, delivers the
 * resulting MainActivity intent through onNewIntent, then checks the stored token and the 已绑定
 * label. share opens NewDetailActivity for article 101, picks a service in the share dialog and
 * builds ShareMeetingActivity from the intent that click started. The sharing tests check the last
 * toast and what reached Weibo.POSTS and QWeiboSyncApi.POSTS, the static lists each accepted
 * {token, text} post is added to.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.activity.ShareMeetingActivity;
import com.dradeza.cnbeta.activity.WeiboAccountActivity;
import com.dradeza.cnbeta.activity.WeiboCallbackActivity;
import com.dradeza.cnbeta.activity.WebViewActivity;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.util.PrefUtil;
import com.weibo.sina.Weibo;
import com.weibo.tencent.QWeiboSyncApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLDecoder;
import java.util.List;

/** 微博绑定 (sign-in round trip) and sharing an article through the bound service. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest extends AppTestBase {
	/**
	 * Set by the first share call in a test and reused after that, so the two tokens are written
	 * once per test; JUnit makes a new instance for each test, so every test starts with null
	 * here.
	 */
	private MainActivity mMain;

	/**
	 * The tail the posted status must carry after the edited text, as the share test asserts for
	 * both services.
	 */
	private static final String SUFFIX = "，来自\"cnBeta.com安卓版\"的分享,下载地址:http://t.cn/zOATFpO";

	/**
	 * From 更多 / 微博绑定 taps the row holding nStatusId, plays the sign-in page by handing
	 * WebViewActivity the callback address, and lets MainActivity take the callback.
	 */
	private void signIn(int nStatusId, String strHost, String strBound, String strTokenKey) {
		MainActivity main = startMain();
		BaseTabActivity more = openTab(main, 4);
		((ListView) more.findViewById(R.id.settingList)).performItemClick(null, 4, 0);
		// page(main) is read after the click on position 4 of settingList, which must have put
		// WeiboAccountActivity in front.
		BaseTabActivity account = page(main);
		assertTrue(account instanceof WeiboAccountActivity);
		// Cleared so the wait below sees only an activity started by the row click, not one left
		// from start-up.
		shadowOf(app()).clearNextStartedActivities();
		((android.view.View) account.findViewById(nStatusId).getParent()).performClick();
		// The click goes to the status view's parent row; waitFor is used because the start need
		// not happen within the click itself.
		waitFor("the sign-in page", () -> shadowOf(app()).peekNextStartedActivity() != null);

		// The authorisation page is built from the very intent that was started, so its extras
		// reach it; setup() runs it through resume.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
		WebView webView = web.findViewById(R.id.web);
		// The loaded address must already carry a request token, so a token was obtained before
		// the page opened.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("oauth_token="));
		// Handing the callback URL to the page's WebViewClient plays the user's approval: the host
		// picks the service, and v1 is the verifier the token exchange gets.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"weiboandroidsdk://" + strHost + "?oauth_token=t&oauth_verifier=v1");
		// The client must answer by starting MainActivity; Robolectric only records that start, so
		// the intent is delivered by hand below.
		Intent callback = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), callback.getComponent().getClassName());
		// Called through reflection because Activity declares onNewIntent protected; this is the
		// step that hands the verifier to the app.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, callback));

		BaseTabActivity page = page(main);
		assertTrue(page instanceof WeiboCallbackActivity);
		waitFor("the binding", () -> strBound.equals(((TextView) page.findViewById(R.id.success_txt)).getText().toString()));
		// With verifier v1 the token exchange yields a token ending in -v1, e.g. sina-<request
		// token>-v1, and the secret secret-v1.
		assertTrue(PrefUtil.getPreferString(strTokenKey).endsWith("-v1"));
		page.findViewById(R.id.back).performClick();
		// Runs the work the back click posted to the main looper, so the account page is showing
		// and refreshed before its label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已绑定", ((TextView) page(main).findViewById(nStatusId)).getText().toString());
	}

	@Test
	public void signInToSinaStoresTokensAndShowsBound() {
		// weibo_host routes the callback to Sina; the secret is checked here because signIn checks
		// only the token.
		signIn(R.id.tx_sina_weibo_status, "weibo_host", "新浪微博帐号绑定成功", "SinaWeiboToken");
		assertEquals("secret-v1", PrefUtil.getPreferString("SinaWeiboSecret"));
	}

	@Test
	public void signInToTencentStoresTokensAndShowsBound() {
		signIn(R.id.tx_qq_weibo_status, "qweibo_host", "腾讯微博帐号绑定成功", "QQWeiboToken");
		assertEquals("secret-v1", PrefUtil.getPreferString("QQWeiboSecret"));
	}

	/** Opens the article screen's share chooser, picks the service and returns the share page. */
	private ShareMeetingActivity share(int nChooserBtnId) {
		// Only the first call in a test starts MainActivity and stores both tokens; each token
		// then turns up as post[0] of its service's posts.
		if (mMain == null) {
			mMain = startMain();
			PrefUtil.setPreferString("SinaWeiboToken", "sina-token");
			PrefUtil.setPreferString("QQWeiboToken", "qq-token");
		}
		Intent intent = new Intent(app(), NewDetailActivity.class);
		intent.putExtra("id", 101);
		intent.putExtra("title", "文章");
		NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
		// Cleared so getNextStartedActivity below returns the share page, not an activity started
		// while the detail screen was set up.
		shadowOf(app()).clearNextStartedActivities();
		// Passed null for its View; the test relies on this call opening the chooser dialog that
		// getLatestDialog returns.
		detail.onClickShare(null);
		// The button picks Sina or Tencent; its click must start ShareMeetingActivity for that
		// service.
		ShadowDialog.getLatestDialog().findViewById(nChooserBtnId).performClick();
		return Robolectric.buildActivity(ShareMeetingActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void sharePostsTheEditedTextThroughTheBoundService() throws Exception {
		// Both lists are static and outlive a test, so they are emptied before posts.get(0) is
		// read.
		Weibo.POSTS.clear();
		QWeiboSyncApi.POSTS.clear();
		// The three arrays line up by index: 0 is Sina, 1 is Tencent.
		int[] arrayBtnId = { R.id.btnShareFromSinaWeibo, R.id.btnShareFromQQWeibo };
		List<?>[] arrayPosts = { Weibo.POSTS, QWeiboSyncApi.POSTS };
		String[] arrayToast = { "成功分享至新浪微博", "成功分享至腾讯微博" };
		for (int i = 0; i < 2; i++) {
			ShareMeetingActivity page = share(arrayBtnId[i]);
			EditText edit = page.findViewById(R.id.editSharingContent);
			assertEquals(app().getResources().getColor(R.color.main_textcolor), edit.getCurrentTextColor());
			// Appending to the prefilled text plays an edit, so the post must carry the edited
			// text, not the prefill.
			String strText = edit.getText() + " 好文";
			assertTrue(strText.contains("101.htm"));
			edit.setText(strText);
			page.findViewById(R.id.btn_submit).performClick();
			List<?> posts = arrayPosts[i];
			// The page finishes once the post is handled, so after this wait the post is in the
			// list.
			waitFor("the post", () -> page.isFinishing());
			// Weibo.updateStatus and QWeiboSyncApi.publishMsg each add {token, text}, so post[0]
			// is the token stored in share and post[1] the status.
			String[] post = (String[]) posts.get(0);
			assertEquals(i == 0 ? "sina-token" : "qq-token", post[0]);
			// Only the Sina status is decoded before the comparison; the Tencent text is compared
			// as it arrived.
			assertEquals(strText + SUFFIX, i == 0 ? URLDecoder.decode(post[1], "UTF-8") : post[1]);
			assertEquals(arrayToast[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shareWithoutAStoredTokenFailsAndCloses() {
		// No token is written in this test; without one, Weibo.updateStatus throws and
		// QWeiboSyncApi.publishMsg answers ret 3, and either must end in the failure toast.
		startMain();
		String[] arrayTo = { "sina", "qq" };
		String[] arrayToast = { "会议分享至新浪微博失败", "会议分享至腾讯微博失败" };
		for (int i = 0; i < 2; i++) {
			// The intent carries what the chooser would supply: the title, the article url, and
			// "to", which picks the service (sina or qq).
			Intent intent = new Intent(app(), ShareMeetingActivity.class).putExtra("title", "文章")
					.putExtra("url", "http://www.cnbeta.com/articles/101.htm").putExtra("to", arrayTo[i]);
			ShareMeetingActivity page = Robolectric.buildActivity(ShareMeetingActivity.class, intent).setup().get();
			page.findViewById(R.id.btn_submit).performClick();
			// A failed post still finishes the page, so the wait ends and the toast can be read.
			waitFor("the failure", () -> page.isFinishing());
			assertEquals(arrayToast[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void emptyShareTextIsRefused() {
		// Cleared so the isEmpty check below sees only this test's posts.
		Weibo.POSTS.clear();
		ShareMeetingActivity page = share(R.id.btnShareFromSinaWeibo);
		((EditText) page.findViewById(R.id.editSharingContent)).setText("");
		page.findViewById(R.id.btn_submit).performClick();
		// An empty text must be refused before any post: the toast shows, nothing reaches
		// Weibo.POSTS and the page stays open.
		assertEquals("亲，分享内容还没输入", ShadowToast.getTextOfLatestToast());
		assertTrue(Weibo.POSTS.isEmpty());
		assertFalse(page.isFinishing());
	}
}
