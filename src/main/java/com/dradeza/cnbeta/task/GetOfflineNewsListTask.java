/*
 * Parses the same news-list page as the online list, but for offline reading. Articles are pulled
 * out with the same regex chain and queued for saving to the database, then a content request is
 * sent for each one. Unlike the online list, this task never adds articles to the DataCenter
 * in-memory list, though loading page 0 still clears that list. The publish date is kept as
 * trimmed raw text rather than turned into a display description. The result carries this page's
 * articles with the page index and refresh flag.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.util.MiscUtil;
import com.dradeza.cnbeta.util.TaskUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetOfflineNewsListTask extends PagesTask
{
    public GetOfflineNewsListTask(Context context, ICallBack callBack)
    {
        super(context, callBack);
        
        mbCached = true;
        // A task type of its own lets callbacks tell these results apart from the online list,
        // which requests the same URL.
        mnTaskType = 17;
        mStrUrl = "http://www.cnbeta.com/pagedata0.php";
        mStrResponseEncoding = "GB2312";
        // Uses the same cache interval as the online list.
        setCachedTime(Const.Interval.NEWSLIST_CACHE_TIME);
    }

    @Override
    protected Map<String, Object> parseResponse(String strResponse)
    {
        Pattern pattern;
        Matcher matcher;
        Matcher itemMatcher;
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);
        
        // Each "newslist" div, matched lazily across newlines, yields at most one article.
        pattern = Pattern.compile("<div class=\"newslist\">(.*?)</div>", Pattern.DOTALL);
        matcher = pattern.matcher(strResponse);
        ArticleEntityList listArticles = new ArticleEntityList();
        // 清除下本地缓存的数据
        if(nCurrentPages==0)
        {
        	// Page 0 empties the shared in-memory list, even though this task never adds to it.
        	DataCenter.getInstance().getArticleList().clear();
        }
        
        while(matcher.find())
        {
            ArticleEntity articleEntiry;
            articleEntiry = new ArticleEntity();
            String strDivContent = matcher.group(1);
            // Empty divs are skipped before any item regex runs.
            if(MiscHelper.isEmpty(strDivContent)==false)
            {
                // Group 1 is the number before ".htm", and group 2 is the bold title. Without this
                // match the div yields no article, no database save and no content request.
                pattern = Pattern.compile("<dt[^>]*>.*?(\\d+).htm\"[^>]+><strong>([^<]+)</strong>.*?</dt>", Pattern.DOTALL);
                itemMatcher = pattern.matcher(strDivContent);
                if(itemMatcher.find())
                {
                	String strId = itemMatcher.group(1);
                    if(MiscHelper.isNumber(strId)==true)
                    {
                        articleEntiry.nId = Integer.parseInt(strId.trim());
                    }
                    else
                    {
                        articleEntiry.nId = 0;
                    }
                    String strTitle = itemMatcher.group(2);
                    if(MiscHelper.isEmpty(strTitle)==false)
                    {
                        strTitle = strTitle.replace("\r\n", "");
                    }
                    else
                    {
                        strTitle = "";
                    }
                    articleEntiry.strTitle = strTitle;
                    
                    pattern = Pattern.compile("<dd class=\"author\"[^>]*>[^发]+发布于([\\d-: ]+)\\| (\\d+) 次阅读 \\| (\\d+)次推荐</span>.*?</dd>", Pattern.DOTALL);
                    itemMatcher = pattern.matcher(strDivContent);
                    if(itemMatcher.find())
                    {
                    	// The date stays as the raw trimmed text captured from digits, '-', ':'
                    	// and spaces, with no display conversion.
                    	articleEntiry.strPublishDate = itemMatcher.group(1);
                        if(articleEntiry.strPublishDate==null)
                        {
                        	articleEntiry.strPublishDate = "";
                        }
                        else
                        {
                        	articleEntiry.strPublishDate = articleEntiry.strPublishDate.trim();
                        }
                        
                        // 阅读次数
                        String strReadTime = itemMatcher.group(2);
                        if(MiscHelper.isNumber(strReadTime)==true)
                        {
                            articleEntiry.nReadTimes = Integer.parseInt(strReadTime.trim());
                        }
                        else
                        {
                            articleEntiry.nReadTimes = 0;
                        }
                        // 推荐次数
                        String strRecommendTime = itemMatcher.group(3);
                        if(MiscHelper.isNumber(strRecommendTime)==true)
                        {
                            articleEntiry.nRecommendTimes = Integer.parseInt(strRecommendTime.trim());
                        }
                        else
                        {
                            articleEntiry.nRecommendTimes = 0;
                        }
                    }
                    // 简介
                    pattern = Pattern.compile("<dd class=\"desc\">.*?(\\d+).htm.*?src=\"(.*?)\".*?alt=\"(.*?)\".*?<span>(.*)</span></dd>", Pattern.DOTALL);
                    itemMatcher = pattern.matcher(strDivContent);
                    if(itemMatcher.find())
                    {
                    	// Stored as captured without trimming; the group matches digits only, so
                    	// there is no surrounding whitespace to remove.
                    	articleEntiry.strCatalogID = itemMatcher.group(1);
                    	
                    	String imgUrl = itemMatcher.group(2);
                    	articleEntiry.strCatalogImage = imgUrl==null?"":imgUrl.trim();
                    	
                    	String altName = itemMatcher.group(3);
                    	articleEntiry.strCatalogName = altName==null?"":altName.trim();
                    	
                        String strContent = itemMatcher.group(4);
                        strContent = MiscUtil.stripHtml(strContent);
                        strContent = strContent.replace("&nbsp;", "");
                        // The cut is 70 characters plus "..." after tags and "&nbsp;" are removed,
                        // so a 100-character brief becomes 73; each "\r\n" pair then becomes one
                        // space.
                        if(strContent.length()>70)
                        {
                            strContent = strContent.substring(0,70)+"...";
                        }
                        strContent = strContent.replace("\r\n", " ");
                        articleEntiry.strBriefContent = strContent;
                    }
                    // 意见数目，打分数目，评分
                    pattern = Pattern.compile("<dd class=\"detail\">.*?已有(\\d+) 个意见.*?(\\d+)次打分.*?事件分:(\\d+)分.*?质量分:(\\d+)分.*?</dd>", Pattern.DOTALL);
                    // Comment count, score count, event score and quality score each fall back to
                    // 0 when the captured text is not accepted as a number.
                    itemMatcher = pattern.matcher(strDivContent);
                    if(itemMatcher.find())
                    {
                    	String strCommentsNum = itemMatcher.group(1);
                    	if(MiscHelper.isNumber(strCommentsNum)==true)
                    	{
                    		articleEntiry.nCommentsTimes = Integer.parseInt(strCommentsNum.trim());
                    	}
                    	else
                    	{
                    		articleEntiry.nCommentsTimes = 0;
                    	}
                    	
                    	String strScoreTimes = itemMatcher.group(2);
                    	if(MiscHelper.isNumber(strScoreTimes)==true)
                    	{
                    		articleEntiry.nScoreTime = Integer.parseInt(strScoreTimes.trim());
                    	}
                    	else
                    	{
                    		articleEntiry.nScoreTime = 0;
                    	}
                    	
                    	String strEventScore = itemMatcher.group(3);
                    	if(MiscHelper.isNumber(strEventScore)==true)
                    	{
                    		articleEntiry.nEventScore = Integer.parseInt(strEventScore.trim());
                    	}
                    	else
                    	{
                    		articleEntiry.nEventScore = 0;
                    	}
                    	
                    	String strQualityScore = itemMatcher.group(4);
                    	if(MiscHelper.isNumber(strQualityScore)==true)
                    	{
                    		articleEntiry.nQualityScore = Integer.parseInt(strQualityScore.trim());
                    	}
                    	else
                    	{
                    		articleEntiry.nQualityScore = 0;
                    	}
                    }
                    // 将文章添加到文章列表中
                    listArticles.addArticile(articleEntiry);
                    // 将文章写入数据库中
                    SaveNewsIntoDBTask saveNewsIntoDBTask = new SaveNewsIntoDBTask(mContext, null);
                    // Save tasks are queued with a null callback, so parsing goes on while they
                    // run.
                    saveNewsIntoDBTask.setArticle(articleEntiry);
                    TaskManager.addTask(saveNewsIntoDBTask, null);
                }
            }
        }
        // 为read层的文章预下载做好文章内容
        for(int nIndex=0; nIndex<listArticles.size(); nIndex++)
        {
        	// This runs only after every div is parsed, sending one content request per listed
        	// article by its id with a null callback.
        	ArticleEntity articleEntiry = listArticles.getItem(nIndex);
        	if(articleEntiry!=null)
        	{
        		TaskUtil.sendGetNewsContentRequest(mContext, null, articleEntiry.nId);
        		try
        		{
					// The 200 ms pause spaces out the requests and blocks this parse; for example,
					// 20 articles add about 4 seconds before the result is returned.
					Thread.sleep(200);
        		}
        		catch (InterruptedException e)
        		{
					// An interrupt only prints the stack trace, and the loop carries on with the
					// next article.
					e.printStackTrace();
				}
        	}
        }
        setErr(1, mapData);
        
        // Returns this page's articles with its index and refresh flag, under the same keys the
        // online list uses.
        mapData.put("list", listArticles);
        mapData.put("page", nCurrentPages);
        mapData.put("refresh", mbForceRefresh);
        
        return mapData;
    }

}
