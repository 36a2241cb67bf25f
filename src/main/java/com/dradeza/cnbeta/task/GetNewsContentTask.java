/*
 * Parses the mobile article page into a publish-time description, a title and the article body by
 * slicing the raw HTML around fixed Chinese labels. The base ApplicationTask sends the request and
 * calls parseResponse with the page decoded as UTF-8. The result map carries tasktype, errcode 1,
 * title and content, plus publishtime when the date label is found.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetNewsContentTask extends ApplicationTask
{
    public GetNewsContentTask(Context context, ICallBack callBack)
    {
        super(context, callBack);
        
        mbCached = true;
        mnTaskType = 1;
        mStrUrl = "http://m.cnbeta.com/marticle.php";
        mStrResponseEncoding = "UTF-8";
    }

    @Override
    protected Map<String, Object> parseResponse(String strResponse)
    {
        int nPos;
        String strTitle;
        String strContent;
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);
        
        // A null body is treated as empty, so the date is absent and title and content both fall
        // back to the empty string.
        if(strResponse==null)
        {
            strResponse = "";
        }
        Pattern pattern = Pattern.compile("新闻发布日期：</b>([0-9 :-]+)");
        Matcher matcher = pattern.matcher(strResponse);
        // Group 1 takes the run of digits, spaces, colons and hyphens after the date label and
        // turns it into display text.
        if(matcher.find())
        {
            String strTimeDesc = MiscUtil.getTimeDesc(matcher.group(1));
            mapData.put("publishtime", strTimeDesc);
        }
        // 新闻标题       
        strTitle = strResponse;
        nPos = strTitle.indexOf("新闻发布日期");
        if(nPos!=-1)
        {
            // Drops the 12 characters just before the date label, then adds 13 to skip the
            // 13-character "<br/><br/><b>" that comes before the title.
            strTitle = strTitle.substring(0, nPos - 12);
            nPos = strTitle.indexOf("<br/><br/><b>");
            strTitle = strTitle.substring(nPos+13);
        }
        mapData.put("title", strTitle);
        // 新闻内容
        strContent = strResponse;
        nPos = strContent.indexOf("新闻主题");
        if(nPos!=-1)
        {
            strContent = strContent.substring(nPos);
            nPos = strContent.indexOf("<br/>");
            // The content starts 10 characters after the first "<br/>" that follows the topic
            // label, and is cut before the comment link when one exists.
            strContent = strContent.substring(nPos+4+6);
            nPos = strContent.indexOf("<a href=\"hcomment.php");
            if(nPos!=-1)
            {
                strContent = strContent.substring(0, nPos);
            }
        }
        mapData.put("content", strContent);

        return mapData;
    }
}
