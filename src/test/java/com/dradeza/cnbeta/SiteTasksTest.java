/*
 * Runs the app's network tasks directly against StandInSite and checks their parsed results. The
 * tasks cover news list pages, article content, top-ten lists, comments and the image verification
 * code. Every task reports through mCallBack, which copies its result map into mResult. await
 * waits for an errcode key, requires success, then returns a copy and clears mResult, so the next
 * task in the same test starts from an empty map. Each test initialises DataCenter before starting
 * any task.
 */
package com.dradeza.cnbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.model.CommentEntityList;
import com.dradeza.cnbeta.model.TitleEntity;
import com.dradeza.cnbeta.task.GetImageVerifyCodeTask;
import com.dradeza.cnbeta.task.GetNewsListTask;
import com.dradeza.cnbeta.util.TaskUtil;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInSite;

/** The app's own tasks read the stand-in site in the shapes their parsers expect. */
@RunWith(RobolectricTestRunner.class)
public class SiteTasksTest extends AppTestBase {
	/**
	 * Filled by the callback; a task's keys stay here until await clears them.
	 */
	private final Map<String, Object> mResult = new HashMap<String, Object>();
	/**
	 * The callback does a putAll into mResult, so two tasks running at once would merge their
	 * keys. Tests therefore start one task and await it before starting the next.
	 */
	private final ICallBack mCallBack = mResult::putAll;

	private Map<String, Object> await() {
		// The errcode key marks the task as done, so the other keys are read only after it
		// arrives.
		waitFor("the task's result", () -> mResult.containsKey("errcode"));
		assertEquals(HttpUtil.ERROR_SUCCESS, mResult.get("errcode"));
		// Copying before clearing lets the returned map survive the reset of mResult.
		Map<String, Object> result = new HashMap<String, Object>(mResult);
		mResult.clear();
		return result;
	}

	private ArticleEntityList newsPage(int nPage) {
		GetNewsListTask task = new GetNewsListTask(app(), mCallBack);
		// The page number is set both on the task and as the pageID request parameter.
		task.setPages(nPage);
		Bundle params = new Bundle();
		params.putString("pageID", String.valueOf(nPage));
		task.setHeader(TaskUtil.getHeaderParams());
		TaskManager.addTask(task, params);
		return (ArticleEntityList) await().get("list");
	}

	@Test
	public void newsListPagesAndArticleContent() {
		DataCenter.getInstance().init(app());
		ArticleEntityList page1 = newsPage(1);
		// Pages 1 and 2 hold 10 articles each and page 3 holds 7, so the list totals 27 articles.
		assertEquals(10, page1.size());
		assertEquals(170527, page1.getItem(0).nId);
		assertEquals("软件", page1.getItem(0).strCatalogName);
		assertEquals(1420, page1.getItem(0).nReadTimes);
		ArticleEntityList page2 = newsPage(2);
		assertEquals(10, page2.size());
		assertEquals(170517, page2.getItem(0).nId);
		assertEquals(7, newsPage(3).size());

		TaskUtil.sendGetNewsContentRequest(app(), mCallBack, 170502);
		Map<String, Object> content = await();
		assertEquals("Alpha 手机正式开售", content.get("title"));
		assertTrue(((String) content.get("content")).contains("首日备货十万台"));
		assertEquals(2311, StandInSite.readCount(170502));
	}

	@Test
	public void top10RanksByReadsAndCommentsListTheArticle() {
		DataCenter.getInstance().init(app());
		TaskUtil.getTop10News(app(), mCallBack, true);
		@SuppressWarnings("unchecked")
		List<TitleEntity> top = (List<TitleEntity>) await().get("list");
		List<TitleEntity> hot = new ArrayList<TitleEntity>();
		// The flat list mixes split markers with titles. nGroup counts the markers seen, starting
		// at -1 so that the first marker makes it 0. Titles are kept only while nGroup equals
		// TOP_HOT_IN_WEEK.
		for (int i = 0, nGroup = -1; i < top.size(); i++) {
			if (top.get(i).bIsSplit) {
				nGroup++;
			} else if (nGroup == TitleEntity.TOP_HOT_IN_WEEK) {
				hot.add(top.get(i));
			}
		}
		assertEquals(10, hot.size());
		assertEquals(170526, hot.get(0).nId);
		for (TitleEntity title : hot) {
			// Each hot title's count must match the read count StandInSite reports for the same
			// id.
			assertEquals(StandInSite.readCount(title.nId), title.nCount);
		}

		TaskUtil.sendGetCommentListRequest(app(), mCallBack, true, 170502, "Alpha 手机正式开售", false);
		CommentEntityList comments = (CommentEntityList) await().get("list");
		assertEquals(4, comments.size());
		assertEquals("首日就去买了一台，手感不错。", comments.getItem(0).strContent);
		assertEquals(12, comments.getItem(0).nSupport);
	}

	@Test
	public void verifyImageStartsASessionWithAFourDigitCode() {
		DataCenter.getInstance().init(app());
		GetImageVerifyCodeTask task = new GetImageVerifyCodeTask(app(), mCallBack);
		// Appending the current time makes the URL differ on every request.
		task.setUrl("http://www.cnbeta.com/validate1.php?" + System.currentTimeMillis());
		TaskManager.addTask(task, null);
		Map<String, Object> result = await();
		assertNotNull(result.get("bitmap"));
		String strSession = (String) result.get("session");
		// The returned session must be the last one StandInSite issued, and the code it holds for
		// that session must be four digits.
		assertEquals(StandInSite.lastSessionId(), strSession);
		assertTrue(StandInSite.verifyCode(strSession).matches("\\d{4}"));
	}
}
