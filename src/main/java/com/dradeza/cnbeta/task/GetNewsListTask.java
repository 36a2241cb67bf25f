/*
 * Turns one page of the site's news-list HTML into ArticleEntity objects and saves them. PagesTask
 * supplies the page index and the force-refresh flag, and parseResponse receives the body decoded
 * as gb2312. Each "newslist" div goes through a chain of regexes: id and title, author line,
 * description, then score details. Every parsed article is added to the returned list, to the
 * shared DataCenter in-memory list, and to a queued SaveNewsIntoDBTask. Loading page 0 clears the
 * shared list first, so later pages add to a fresh first page.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.text.TextUtils;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetNewsListTask extends PagesTask
{
    public GetNewsListTask(Context context, ICallBack callBack)
    {
        super(context, callBack);
        
        mbCached = true;
        mnTaskType = 0;
        mStrUrl = "http://www.cnbeta.com/pagedata0.php";
        mStrResponseEncoding = "gb2312";
        // Results are cached for this interval, so repeated requests within it need not reach the
        // network.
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
        
        // The lazy group with DOTALL matches each div separately, even across newlines, and stops
        // at the first closing div tag.
        pattern = Pattern.compile("<div class=\"newslist\">(.*?)</div>", Pattern.DOTALL);
        matcher = pattern.matcher(strResponse);
        ArticleEntityList listArticles = new ArticleEntityList();
        // 清除下本地缓存的数据
        if(nCurrentPages==0)
        {
        	// Page 0 is a full reload; without this clear, articles from an earlier load would
        	// stay ahead of the new ones in the shared list.
        	DataCenter.getInstance().getArticleList().clear();
        }
        
        // Each find continues after the previous div, so articles are visited in page order.
        while(matcher.find())
        {
            ArticleEntity articleEntiry;
            articleEntiry = new ArticleEntity();
            String strDivContent = matcher.group(1);
            // An empty div produces no article, and the entity created for it is discarded.
            if(TextUtils.isEmpty(strDivContent)==false)
            {
                // Group 1 is the number just before ".htm" in the link, and group 2 is the bold
                // title text. When this does not match, the div is skipped and no article is
                // added, shared or saved.
                pattern = Pattern.compile("<dt[^>]*>.*?(\\d+).htm\"[^>]+><strong>([^<]+)</strong>.*?</dt>", Pattern.DOTALL);
                itemMatcher = pattern.matcher(strDivContent);
                if(itemMatcher.find())
                {
                	String strId = itemMatcher.group(1);
                    if(MiscHelper.isNumber(strId)==true)
                    {
                        // A non-numeric id falls back to 0 instead of throwing.
                        articleEntiry.nId = Integer.parseInt(strId.trim());
                    }
                    else
                    {
                        articleEntiry.nId = 0;
                    }
                    String strTitle = itemMatcher.group(2);
                    if(TextUtils.isEmpty(strTitle)==false)
                    {
                        strTitle = strTitle.replace("\r\n", "");
                    }
                    else
                    {
                        strTitle = "";
                    }
                    articleEntiry.strTitle = strTitle;
                    
                    // In the author line, group 1 is the publish-date text and groups 2 and 3 are
                    // the read and recommend counts. If the line is absent, this method leaves
                    // those fields untouched.
                    pattern = Pattern.compile("<dd class=\"author\"[^>]*>[^发]+发布于([\\d-: ]+)\\| (\\d+) 次阅读 \\| (\\d+)次推荐</span>.*?</dd>", Pattern.DOTALL);
                    itemMatcher = pattern.matcher(strDivContent);
                    if(itemMatcher.find())
                    {
                    	String strDate = itemMatcher.group(1);
                        if(strDate==null)
                        {
                        	strDate = "";
                        }
                        articleEntiry.strPublishDate = strDate.trim();
                        
                        // The trimmed raw date is replaced by MiscUtil's display description, so
                        // strPublishDate no longer holds the original timestamp text.
                        articleEntiry.strPublishDate = MiscUtil.getTimeDesc(articleEntiry.strPublishDate);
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
                    // In the description block, groups 1 to 3 take the catalog id before ".htm",
                    // the image src and the alt text. Group 4 is greedy, so the brief runs up to
                    // the last "</span></dd>" in the div.
                    itemMatcher = pattern.matcher(strDivContent);
                    if(itemMatcher.find())
                    {
                    	String idString = itemMatcher.group(1);
                    	// Null groups become empty strings, so the catalog fields are never null
                    	// once this block matches.
                    	articleEntiry.strCatalogID = idString==null?"":idString.trim();
                    	
                    	String imgUrl = itemMatcher.group(2);
                    	articleEntiry.strCatalogImage = imgUrl==null?"":imgUrl.trim();
                    	
                    	String altName = itemMatcher.group(3);
                    	articleEntiry.strCatalogName = altName==null?"":altName.trim();
                    	
                        String strContent = itemMatcher.group(4);
                        strContent = MiscUtil.stripHtml(strContent);
                        strContent = strContent.replace("&nbsp;", "");
                        // Cut after tags and &nbsp; are stripped, so a 100-character brief becomes
                        // 70 characters plus "...", 73 in all. The later \r\n replacement shortens
                        // it by one per pair.
                        if(strContent.length()>70)
                        {
                            strContent = strContent.substring(0,70)+"...";
                        }
                        strContent = strContent.replace("\r\n", " ");
                        articleEntiry.strBriefContent = strContent;
                    }
                    // 意见数目，打分数目，评分
                    pattern = Pattern.compile("<dd class=\"detail\">.*?已有(\\d+) 个意见.*?(\\d+)次打分.*?事件分:(\\d+)分.*?质量分:(\\d+)分.*?</dd>", Pattern.DOTALL);
                    // The detail block yields the comment count, score count, event score and
                    // quality score. Each is parsed only when MiscHelper accepts it as a number,
                    // and is set to 0 otherwise.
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
                    // 将文章添加到内存中，并写入数据库中
                    DataCenter.getInstance().mListArticles.addArticile(articleEntiry);
                    // Each article gets its own save task with a null callback, queued on
                    // TaskManager, so parsing goes on without waiting for the database write.
                    SaveNewsIntoDBTask saveNewsIntoDBTask = new SaveNewsIntoDBTask(mContext, null);
                    saveNewsIntoDBTask.setArticle(articleEntiry);
                    TaskManager.addTask(saveNewsIntoDBTask, null);
                }
            }
        }
        setErr(1, mapData);
        
        // Only this page's articles go under "list"; the page index and refresh flag are passed
        // back alongside them.
        mapData.put("list", listArticles);
        mapData.put("page", nCurrentPages);
        mapData.put("refresh", mbForceRefresh);
        
        return mapData;
    }

}
