/*
 * Gets an article's title, publish time and body HTML from its full page, decoded as GB2312. Three
 * separate non-greedy, DOTALL patterns are run over the whole response; a key is only put when its
 * pattern matches, so callers must allow for missing "title", "publishtime" or "content".
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetFullNewsContentTask extends ApplicationTask {
    public GetFullNewsContentTask(Context context, ICallBack callBack) {
        super(context, callBack);
        mbCached = true;
        mnTaskType = 21;
        mStrUrl = "http://www.cnbeta.com/articles/";
        mStrResponseEncoding = "GB2312";
    }

    @Override
    protected Map<String, Object> parseResponse(String strResponse) {
        Map<String, Object> mapData = new HashMap<String, Object>();

        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);

        String strToMatch;

        // 处理标题、发布时间、正文
        strToMatch = strResponse;
        // DOTALL lets the title span line breaks.
        Matcher matcher = Pattern.compile("<h3 id=\"news_title\">(.*?)</h3>", Pattern.DOTALL).matcher(strToMatch);
        if (matcher.find()) {
            String strTitle = matcher.group(1);
            mapData.put("title", strTitle);
        }
        // Captures the text between the publish marker and the next "|" and turns it into a
        // display string with MiscUtil.getTimeDesc.
        matcher = Pattern.compile("发布于 (.*?)\\|", Pattern.DOTALL).matcher(strToMatch);
        if (matcher.find()) {
            mapData.put("publishtime", MiscUtil.getTimeDesc(matcher.group(1)));
        }
        // Skips the first link inside the news_content div and keeps everything after it up to the
        // digbox div as raw HTML.
        matcher = Pattern.compile("<div id=\"news_content\"><a href.*?>.*?</a>(.*?)<div class=\"digbox\">", Pattern.DOTALL).matcher(strToMatch);
        if (matcher.find()) {
            String strDivContent = matcher.group(1);
            mapData.put("content",strDivContent);
        }
        return mapData;
    }
}
