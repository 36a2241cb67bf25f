/*
 * Checks the three lists of the My tab: favourites, read history and my comments. openList seeds
 * the shared database with twelve articles, each one read, favoured and commented on. It then
 * opens one list and scrolls it until the second page loads, taking it from ten rows to twelve.
 * Tests tap the first article, which must start NewDetailActivity with its id. They can also clear
 * one list after the confirmation dialog and check through the database that the other two lists
 * keep their rows.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.activity.NewDetailActivity;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.ArticleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 我的cnBeta: favourites, read history and my comments. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest extends AppTestBase {
	/**
	 * Set by openList; tests read it only after calling openList.
	 */
	private AppDBHelper mDB;

	/**
	 * Starts the app with 12 articles stored as the article screen and the comment dialog store
	 * them (each read, favoured and commented on), opens row nRow of the 我的cnBeta list and
	 * scrolls its list to the second page.
	 */
	private PageListActivity openList(int nRow) {
		MainActivity main = startMain();
		mDB = DataCenter.getInstance().getDB();
		// Twelve articles, ids 101 to 112, are more than one page of ten, so the list must fetch a
		// second page to show them all.
		for (int i = 1; i <= 12; i++) {
			ArticleEntity article = new ArticleEntity();
			article.nId = 100 + i;
			article.strTitle = "文章" + i;
			article.strPublishDate = "2012-05-01 10:00:00";
			mDB.addArticle(article);
			mDB.addReadedInfo(article.nId);
			mDB.addFavorInfo(article.nId);
			mDB.insertCommentedInfo(article.nId, "评论" + i);
		}
		// Tab 3 is the My page; the tests use rows 0, 1 and 2 of its menu for favourites, read
		// history and comments.
		ListView menu = openTab(main, 3).findViewById(R.id.mycnBetaList);
		menu.performItemClick(null, nRow, 0);
		shadowOf(Looper.getMainLooper()).idle();
		PageListActivity page = (PageListActivity) page(main);
		DragRefreshListView list = page.getListView();
		// After ten rows appear, selecting the last row scrolls to the end and makes the list load
		// the other two, giving twelve.
		waitFor("first page", () -> rows(list) == 10);
		list.setSelection(list.getCount() - 1);
		waitFor("second page", () -> rows(list) == 12);
		return page;
	}

	private static int rows(ListView list) {
		// Counts only data rows by removing header and footer views from the adapter count. For
		// example, 12 articles with one header and one footer give 14 minus 2, which is 12.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the first row and returns the article screen it asks for. */
	private static Intent tapFirstRow(PageListActivity page) {
		// Clearing earlier starts means the next recorded start is the one this tap caused.
		shadowOf(app()).clearNextStartedActivities();
		// The position is an adapter position, which counts header views, so 1 is used here rather
		// than 0.
		page.getListView().performItemClick(null, 1, 0);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(NewDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void clearAfterConfirm(PageListActivity page, int nButtonId) {
		page.findViewById(nButtonId).performClick();
		// The clear runs only after the dialog's positive button is pressed. Running the looper
		// lets the list and the empty-state layout update before they are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(page.getListView()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.norecord_layout).getVisibility());
	}

	@Test
	public void favouritesListOpenAndClearOnlyFavourites() {
		PageListActivity page = openList(0);
		assertTrue(tapFirstRow(page).getIntExtra("id", 0) > 100);

		clearAfterConfirm(page, R.id.btnClearFavor);
		// A page size of 10 from each store shows the clear removed only favourites, while read
		// history and comments still hold at least a full page.
		assertEquals(0, mDB.getPagesFavoredArticles(10, 0).size());
		assertEquals(10, mDB.getPagesReadededArticles(10, 0).size());
		assertEquals(10, mDB.getPagesMyCommentedInfo(10, 0).size());
	}

	@Test
	public void readListOpenAndClearOnlyReadHistory() {
		PageListActivity page = openList(1);
		assertTrue(tapFirstRow(page).getIntExtra("id", 0) > 100);

		clearAfterConfirm(page, R.id.btnClearReaded);
		// The same check in reverse: read history is empty while favourites and comments still
		// return a full page.
		assertEquals(0, mDB.getPagesReadededArticles(10, 0).size());
		assertEquals(10, mDB.getPagesFavoredArticles(10, 0).size());
		assertEquals(10, mDB.getPagesMyCommentedInfo(10, 0).size());
	}

	@Test
	public void myCommentsListOpensTheStoredArticle() {
		PageListActivity page = openList(2);
		Intent intent = tapFirstRow(page);
		assertTrue(intent.getIntExtra("id", 0) > 100);
		// The comments list also passes the stored publish time to the article screen.
		assertEquals("2012-05-01 10:00:00", intent.getStringExtra("publishtime"));
	}
}
