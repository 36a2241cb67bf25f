/*
 * Scrapes one page of the topic news listing HTML into ArticleEntity objects and returns them
 * under "list" with "page" and "refresh". Caching comes from PagesTask. Each newslist block is
 * parsed by four regular expressions: the dt gives id and title, and the author, desc and detail
 * parts are optional extras. Each parsed article is also handed to its own SaveNewsIntoDBTask.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetTopicNewsListTask extends PagesTask {

	public GetTopicNewsListTask(Context context, ICallBack callback) {
		super(context, callback);
		mbCached = true;
		mnTaskType = 18;
		mStrUrl = "http://www.cnbeta.com/topicdata.php";
		mStrResponseEncoding = "gb2312";
		setCachedTime(Const.Interval.NEWSLIST_CACHE_TIME);
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);

		Pattern listPattern = Pattern
				.compile("<div class=\"newslist\">(.*?)</div>", Pattern.DOTALL);
		Matcher listMatcher = listPattern.matcher(strResponse);

		ArticleEntityList listArticles = new ArticleEntityList();
		
		// Page 0 empties the shared article list in DataCenter; later pages leave it as it is.
		if (nCurrentPages == 0) {
			DataCenter.getInstance().getArticleList().clear();
		}
		
		while (listMatcher.find()) {
			ArticleEntity articleEntiry = new ArticleEntity();
			String strDivContent = listMatcher.group(1).trim();

			Pattern dtPattern = Pattern
					.compile(
							"<dt[^>]*>.*?(\\d+).htm\"[^>]+><strong>([^<]+)</strong>.*?</dt>",
							Pattern.DOTALL);
			Matcher dtMatcher = dtPattern.matcher(strDivContent);
			// A block without a matching dt (id and title) is skipped completely: it is neither
			// listed nor saved.
			if (dtMatcher.find()) {
				String strId = dtMatcher.group(1).trim();
				articleEntiry.nId = Integer.parseInt(strId);

				String strTitle = dtMatcher.group(2).replace("\r\n", "").trim();
				articleEntiry.strTitle = strTitle;

				Pattern authorPattern = Pattern
						.compile(
								"<dd class=\"author\"[^>]*>[^发]+发布于([\\d-: ]+)\\| (\\d+) 次阅读 \\| (\\d+)次推荐</span>.*?</dd>",
								Pattern.DOTALL);
				Matcher authorMatcher = authorPattern.matcher(strDivContent);
				// Date, read count and recommend count are set only on a match; otherwise those
				// fields keep their ArticleEntity defaults.
				if (authorMatcher.find()) {
					String strDate = authorMatcher.group(1).trim();
					articleEntiry.strPublishDate = strDate;

					int nReadTime = Integer.parseInt(authorMatcher
							.group(2).trim());
					articleEntiry.nReadTimes = nReadTime;

					int nRecommendTimes = Integer.parseInt(authorMatcher
							.group(3).trim());
					articleEntiry.nRecommendTimes = nRecommendTimes;
				}

				Pattern descPattern = Pattern
						.compile(
								"<dd class=\"desc\">.*?(\\d+).htm.*?src=\"(.*?)\".*?alt=\"(.*?)\".*?<span>(.*)</span></dd>",
								Pattern.DOTALL);
				// Group 1 is the first digit run before ".htm" and becomes the catalogue id. Group
				// 4 is greedy and reaches the last "</span></dd>" in the block.
				Matcher descMatcher = descPattern.matcher(strDivContent);
				if (descMatcher.find()) {
					String strCatalogId = descMatcher.group(1).trim();
					articleEntiry.strCatalogID = strCatalogId;

					String strCatalogImage = descMatcher.group(2).trim();
					articleEntiry.strCatalogImage = strCatalogImage;

					String strCatelogName = descMatcher.group(3).trim();
					articleEntiry.strCatalogName = strCatelogName;

					String strContent = descMatcher.group(4).trim();
					strContent = MiscUtil.stripHtml(strContent);
					// Example: 100 characters of stripped text become the first 60 plus "...", 63
					// in all. CRLF pairs that fall inside the kept part then become single spaces.
					if (strContent.length() > 60) {
						strContent = strContent.substring(0,
								60)
								+ "...";
					}
					
					strContent = strContent.replace("\r\n", " ");
					articleEntiry.strBriefContent = strContent;
				}

				Pattern detailPattern = Pattern
						.compile(
								"<dd class=\"detail\">.*?已有(\\d+) 个意见.*?(\\d+)次打分.*?事件分:(\\d+)分.*?质量分:(\\d+)分.*?</dd>",
								Pattern.DOTALL);
				// Groups in order: comment count, score count, event score, quality score.
				Matcher detailMatcher = detailPattern.matcher(strDivContent);
				if (detailMatcher.find()) {
					String strCommentsNum = detailMatcher.group(1).trim();
					articleEntiry.nCommentsTimes = Integer
							.parseInt(strCommentsNum);

					String strScoreTimes = detailMatcher.group(2).trim();
					articleEntiry.nScoreTime = Integer.parseInt(strScoreTimes);

					String strEventScore = detailMatcher.group(3).trim();
					articleEntiry.nEventScore = Integer
							.parseInt(strEventScore);

					String strQualityScore = detailMatcher.group(4).trim();
					articleEntiry.nQualityScore = Integer
							.parseInt(strQualityScore);
				}

				listArticles.addArticile(articleEntiry);
				
				// 每篇文章写入数据库
				SaveNewsIntoDBTask task = new SaveNewsIntoDBTask(mContext, null);
				task.setArticle(articleEntiry);
				// Each article is queued as a separate database write with no callback, and
				// parsing does not wait for it.
				TaskManager.addTask(task, null);
			}
		}

		setErr(1, mapData);
		mapData.put("list", listArticles);
		mapData.put("page", nCurrentPages);
		// "refresh" echoes mbForceRefresh, the flag PagesTask uses to bypass the cache read.
		mapData.put("refresh", mbForceRefresh);
		
		return mapData;
	}

}
