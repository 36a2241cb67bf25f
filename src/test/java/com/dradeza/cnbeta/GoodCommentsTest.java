/*
 * Checks the main screen's tab at index 2, whose list shows the site's good comments ten to a
 * page. Scrolling to the end loads the next page, a pull reloads page one, and tapping a row opens
 * that comment's article. Row counts exclude header views, so they count comments only. Page-one
 * requests are counted to tell a real reload from the first load.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.MainCommentsActivity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.model.GoodCommentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import standin.StandInSite;

/** The comments tab: the site's good comments, 10 a page. */
@RunWith(RobolectricTestRunner.class)
public class GoodCommentsTest extends AppTestBase {
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	private static long pageOneLoads() {
		return StandInSite.requests().stream().filter(s -> s.endsWith("/goodcomment.php?pageID=1")).count();
	}

	@Test
	public void goodCommentsPageOnRefreshAndOpenTheirArticle() throws Exception {
		MainCommentsActivity page = (MainCommentsActivity) openTab(startMain(), 2);
		ListView list = page.getListView();
		// Page one holds 10 comments, and reaching the end adds page two's 6, for 16.
		waitFor("page 1", () -> rows(list) == 10);
		assertEquals("标题：操作系统测试版开放下载",
				((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.comment_title)).getText().toString());
		list.setSelection(list.getCount() - 1);
		waitFor("page 2", () -> rows(list) == 16);

		// Another reader's vote makes one more comment good; pulling the list down shows it.
		try (InputStream in = new URL("http://www.cnbeta.com/Ajax.vote.php?tid=5009&support=1").openStream()) {
			assertEquals('1', in.read());
		}
		CommentsTest.pullToRefresh(list);
		// Requiring two page-one requests proves a fresh load happened rather than just a row
		// count of 10.
		waitFor("page 1 again", () -> pageOneLoads() == 2 && rows(list) == 10);
		list.setSelection(list.getCount() - 1);
		waitFor("both pages", () -> rows(list) == 17);
		// No third page was requested after the short second page. The request list is printed if
		// this fails.
		assertEquals(StandInSite.requests().toString(), 0,
				StandInSite.requests().stream().filter(s -> s.endsWith("pageID=3")).count());

		GoodCommentEntity comment = (GoodCommentEntity) list.getItemAtPosition(1);
		shadowOf(app()).clearNextStartedActivities();
		// Position 1 is the first comment past the header. The tap starts the detail screen with
		// the comment's article id and title.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(NewDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(170527, intent.getIntExtra("id", 0));
		assertEquals(comment.strArticleTitle, intent.getStringExtra("title"));
	}

	@Test
	public void failedLoadShowsTheFailurePanelAndRetryLoads() {
		MainActivity main = startMain();
		StandInSite.stop();
		MainCommentsActivity page = (MainCommentsActivity) openTab(main, 2);
		waitFor("the failure panel", () -> page.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
		StandInSite.start();
		page.findViewById(R.id.btnFailedRefresh).performClick();
		waitFor("page 1", () -> rows(page.getListView()) == 10);
	}
}
