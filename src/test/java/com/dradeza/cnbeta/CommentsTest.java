/*
 * Drives the article comments screen through Robolectric. Each test opens the article detail
 * activity with the extras the home list would send, taps its comments button, and builds
 * CommentsListActivity from the intent that tap recorded. The list is read back as comment texts
 * and compared with what StandInSite holds for the article. Posts go through a dialog whose verify
 * code is taken from StandInSite's latest session. Toasts are reset before every press, so each
 * wait sees only the toast that press caused.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.CommentsListActivity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.CommentEntity;
import com.dradeza.cnbeta.model.MyCommentsEntityList;
import com.dradeza.cnbeta.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInSite;

/** An article's comments: the two lists, votes, posting with a verify code, replies, anti-filter. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestBase {
	/**
	 * Article id used both in the detail intent and when asking StandInSite for its comments, so
	 * the screen and the expected data refer to the same article.
	 */
	private static final int ARTICLE = 170502;

	/** Starts the app, opens the article screen (as the home list does) and taps its comments button. */
	private static CommentsListActivity openComments() {
		CommentsListActivity page = openCommentsPage();
		// The list fills asynchronously, so this waits for at least one comment rather than
		// reading an empty adapter right after setup.
		waitFor("the comments", () -> texts(page).size() > 0);
		return page;
	}

	/**
	 * Returns the page without waiting for content, so a test that stopped the site first can
	 * observe the failure panel instead.
	 */
	private static CommentsListActivity openCommentsPage() {
		startMain();
		Intent intent = new Intent(app(), NewDetailActivity.class).putExtra("id", ARTICLE)
				.putExtra("title", "Alpha 手机正式开售").putExtra("publishtime", "02-02 14:05")
				.putExtra("readtimes", 2310).putExtra("commentscount", 4);
		NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
		// The click only records the started intent on the detail activity's shadow; Robolectric
		// does not launch it, so the next statement builds the comments activity from that intent.
		detail.findViewById(R.id.imgbtn_comments_list).performClick();
		return Robolectric.buildActivity(CommentsListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	private static ListView list(CommentsListActivity page) {
		return page.findViewById(R.id.listview);
	}

	private static List<String> texts(CommentsListActivity page) {
		List<String> list = new ArrayList<String>();
		// Starts at 1 because position 0 is the header, so only CommentEntity items are cast; with
		// nothing loaded the result is empty.
		for (int i = 1; i < list(page).getCount(); i++)
			list.add(((CommentEntity) list(page).getItemAtPosition(i)).strContent);
		return list;
	}

	/** Row i on screen, below the list's header. */
	private static View row(CommentsListActivity page, int i) {
		// getChildAt counts only views on screen, so adapter position i + 1 (past the header) is
		// shifted by the first visible position. For example, with the header scrolled off (first
		// visible 1), row 0 is child 0.
		return list(page).getChildAt(i + 1 - list(page).getFirstVisiblePosition());
	}

	private static String text(View row, int nId) {
		return ((TextView) row.findViewById(nId)).getText().toString();
	}

	private static void tapAndWait(CommentsListActivity page, int nButtonId, List<String> expected) {
		page.findViewById(nButtonId).performClick();
		// The whole list is compared, so this waits until the reorder or reload has finished, not
		// merely started.
		waitFor("the list " + expected, () -> texts(page).equals(expected));
	}

	/** Scrolls by pixels to the top (setSelection(0) skips the header outside touch mode), then pulls. */
	static void pullToRefresh(ListView list) {
		// Bounded at 50 half-height scrolls, so a list that never reaches the top fails at the
		// assertion below instead of looping.
		for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++)
			list.scrollListBy(-list.getHeight() / 2);
		assertEquals(0, list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// A down at y 5, a move to y 600 and an up make a 595-pixel downward drag from the top,
		// with event times 50 ms apart from one base time.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** The comment dialog that the given view opens, once its verify image has loaded. */
	private static Dialog openDialog(View opener) {
		opener.performClick();
		// Read straight after the click, so this relies on the click having shown the dialog
		// already.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Waiting for the drawable means the verify-code fetch has completed before any code is
		// typed.
		waitFor("the verify image", () -> ((ImageView) dialog.findViewById(R.id.imgVerifyCode)).getDrawable() != null);
		return dialog;
	}

	/** Fills the dialog in and presses 发表; returns the toast it leads to. */
	private static String submit(Dialog dialog, String strContent, String strCode) {
		// Clearing earlier toasts makes the wait below end only on a toast produced by this press.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.editContent)).setText(strContent);
		((EditText) dialog.findViewById(R.id.editVerifyCode)).setText(strCode);
		dialog.findViewById(R.id.btnAddComment).performClick();
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String code() {
		// The correct code for the newest session, so its value changes whenever the dialog
		// fetches a new verify image.
		return StandInSite.verifyCode(StandInSite.lastSessionId());
	}

	@Test
	public void allAndHotListsShowTheSiteCommentsAndSortReversesTheFloors() {
		CommentsListActivity page = openComments();
		List<String> site = StandInSite.comments(ARTICLE);
		assertEquals(site, texts(page));
		// The default order is oldest first, so the top row is floor 1.
		assertEquals("第1楼", text(row(page, 0), R.id.comment_seq));

		List<String> reversed = new ArrayList<String>(site);
		Collections.reverse(reversed);
		// Sorting up reverses the four comments, so the top row becomes floor 4, holding the
		// site's fourth comment.
		tapAndWait(page, R.id.btnSortUp, reversed);
		assertEquals("第4楼", text(row(page, 0), R.id.comment_seq));
		assertEquals(site.get(3), text(row(page, 0), R.id.comment_content));

		// The hot list keeps three of the four, ordered first, fourth, second, and labels rows by
		// rank (第1名) instead of by floor.
		tapAndWait(page, R.id.btnHotComments, List.of(site.get(0), site.get(3), site.get(1)));
		assertEquals("第1名", text(row(page, 0), R.id.comment_seq));
		// The article saved in the database carries a comment count of 4, matching the four
		// comments.
		assertEquals(4, DataCenter.getInstance().getDB().getArticleById(ARTICLE).nCommentsTimes);
	}

	@Test
	public void refreshAfterAFailedLoadKeepsTheChosenOrder() {
		// Stopping the site before opening makes the first load fail. Restarting it and pressing
		// retry must bring back the site's default order.
		StandInSite.stop();
		CommentsListActivity page = openCommentsPage();
		waitFor("the failure panel", () -> page.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
		StandInSite.start();
		page.findViewById(R.id.btnFailedRefresh).performClick();
		waitFor("the comments", () -> texts(page).size() > 0);
		assertEquals(StandInSite.comments(ARTICLE), texts(page));
	}

	@Test
	public void supportAndAgainstRaiseTheCountsOnTheRow() {
		CommentsListActivity page = openComments();
		row(page, 0).findViewById(R.id.comment_support).performClick();
		// Each tap raises that row's count by one. The assertion that follows checks that the site
		// recorded the same 13 and 2 for comment 5001, the first row.
		waitFor("support", () -> text(row(page, 0), R.id.comment_support).equals("支持(13)"));
		row(page, 0).findViewById(R.id.comment_against).performClick();
		waitFor("against", () -> text(row(page, 0), R.id.comment_against).equals("反对(2)"));
		assertEquals(List.of(13, 2), List.of(StandInSite.votes(5001)[0], StandInSite.votes(5001)[1]));
	}

	@Test
	public void postNeedsTextAndFourDigitsThenShowsInTheListAndMyComments() {
		CommentsListActivity page = openComments();
		Dialog dialog = openDialog(page.findViewById(R.id.btnPostComment));
		// Empty text and a three-digit code are each refused with their own toast.
		assertEquals("亲，啥都不写怎么能提交呢！", submit(dialog, "", code()));
		assertEquals("亲，验证码的长度是四位，麻烦检查一下！", submit(dialog, "好文", "123"));
		// No POST reached the site, so both checks run before anything is sent.
		assertFalse(StandInSite.requests().stream().anyMatch(s -> s.startsWith("POST")));

		String strSession = StandInSite.lastSessionId();
		// Picks a code certain to be wrong: 1111 when the right code is 0000, otherwise 0000.
		assertEquals("验证码错误", submit(dialog, "好文", code().equals("0000") ? "1111" : "0000"));
		// A rejected code makes the dialog load a new image under a new session id and clears the
		// typed code.
		waitFor("a new image", () -> !strSession.equals(StandInSite.lastSessionId())
				&& dialog.findViewById(R.id.imgVerifyCode).getVisibility() == View.VISIBLE);
		assertEquals("", ((EditText) dialog.findViewById(R.id.editVerifyCode)).getText().toString());

		// Holds &, = and %, which would break a form body unless escaped; the site must store the
		// text exactly as typed.
		String strComment = "好文 a&sid=0 100%";
		assertEquals("您的评论已经提交成功！", submit(dialog, strComment, code()));
		assertFalse(dialog.isShowing());
		// The site had four comments, so the new one sits at index 4.
		assertEquals(strComment, StandInSite.comments(ARTICLE).get(4));

		// After a pull refresh the list matches the site again, now including the new comment.
		pullToRefresh(list(page));
		waitFor("the new comment", () -> texts(page).contains(strComment));
		assertEquals(StandInSite.comments(ARTICLE), texts(page));
		// The successful post is also recorded locally as the only entry in my comments.
		MyCommentsEntityList mine = DataCenter.getInstance().getDB().getPagesMyCommentedInfo(10, 0);
		assertEquals(1, mine.size());
		assertEquals(strComment, mine.getItem(0).strContent);
	}

	/** Presses 发表, closes the dialog before the site has answered and returns the toast. */
	private static String submitAndClose(Dialog dialog, String strContent, String strCode) {
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.editContent)).setText(strContent);
		((EditText) dialog.findViewById(R.id.editVerifyCode)).setText(strCode);
		dialog.findViewById(R.id.btnAddComment).performClick();
		// Cancel is pressed straight after 发表, so the dialog is gone before the site answers; the
		// toast must still appear.
		dialog.findViewById(R.id.btnCancel).performClick();
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aPostAnsweredAfterTheDialogClosedIsStillReportedAndSaved() {
		CommentsListActivity page = openComments();
		Dialog dialog = openDialog(page.findViewById(R.id.btnPostComment));
		assertEquals("验证码错误", submitAndClose(dialog, "好文", code().equals("0000") ? "1111" : "0000"));
		dialog = openDialog(page.findViewById(R.id.btnPostComment));
		// A success answered after the dialog closed is still written to my comments, as the next
		// line checks.
		assertEquals("您的评论已经提交成功！", submitAndClose(dialog, "好文", code()));
		assertEquals("好文", DataCenter.getInstance().getDB().getPagesMyCommentedInfo(10, 0).getItem(0).strContent);
	}

	@Test
	public void replyQuotesFloorAndTextOnBothLists() {
		CommentsListActivity page = openComments();
		// Row 1 is the second floor on the full list.
		Dialog dialog = openDialog(row(page, 1).findViewById(R.id.comment_reply));
		assertEquals("您的评论已经提交成功！", submit(dialog, "同意", code()));
		// A reply on the full list appends " //@ ", the floor and the quoted text: 同意 + " //@ 2楼：
		// " + 价格还是偏高。.
		assertEquals("同意 //@ 2楼： 价格还是偏高。", StandInSite.lastPostedComment());

		List<String> site = StandInSite.comments(ARTICLE);
		tapAndWait(page, R.id.btnHotComments, List.of(site.get(0), site.get(3), site.get(1)));
		// On the hot list, row 1 is the site's fourth comment. The reply there quotes only its
		// text, with no floor.
		dialog = openDialog(row(page, 1).findViewById(R.id.comment_reply));
		assertEquals("您的评论已经提交成功！", submit(dialog, "顶", code()));
		// Index 5, because this is the sixth comment after the earlier reply at index 4.
		assertEquals("顶 //@ 屏幕比想象的好。", StandInSite.comments(ARTICLE).get(5));
	}

	@Test
	public void fastAndLastCommentBoxesFillTheText() {
		CommentsListActivity page = openComments();
		PrefUtil.setPreferString("sFastComments", "沙发");
		Dialog dialog = openDialog(page.findViewById(R.id.btnPostComment));
		EditText content = dialog.findViewById(R.id.editContent);
		((CheckBox) dialog.findViewById(R.id.cb_fastcomment)).setChecked(true);
		assertEquals("沙发", content.getText().toString());
		content.setText("写了一半");
		// Cancelling keeps the half-typed text for the last-comment box. The next dialog still
		// opens empty, as checked below.
		dialog.findViewById(R.id.btnCancel).performClick();

		dialog = openDialog(page.findViewById(R.id.btnPostComment));
		assertEquals("", ((EditText) dialog.findViewById(R.id.editContent)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.cb_lastcomment)).setChecked(true);
		assertEquals("写了一半", ((EditText) dialog.findViewById(R.id.editContent)).getText().toString());
	}

	@Test
	public void antiFilterChangesListedWordsBeforeTheyReachTheSite() {
		// Listed words get a + between their characters, while unlisted text such as 其他 is
		// untouched.
		assertEquals("你+妈，G+F+W 其他", AntiFilter.getAntiFilterString("你妈，GFW 其他"));
		// Some words are replaced outright; 党 becomes one of two romanised forms.
		assertTrue(AntiFilter.getAntiFilterString("党").matches("Dang|Party"));

		CommentsListActivity page = openComments();
		Dialog dialog = openDialog(page.findViewById(R.id.btnPostComment));
		String strCode = code();
		assertEquals("评论含有不允许的内容", submit(dialog, "和谐的党", strCode));
		// The same dialog and code are reused, since a rejected post leaves the session's code
		// valid.
		PrefUtil.setPreferBoolean(Const.Pref.PREFS_KEY_OPEN_ANTIFILTER, true);
		assertEquals("您的评论已经提交成功！", submit(dialog, "和谐的党", strCode));
		// If the match fails, the posted text is shown as the message. 和谐 is also split with a +.
		assertTrue(StandInSite.lastPostedComment(), StandInSite.lastPostedComment().matches("和\\+谐的(Dang|Party)"));
	}
}
