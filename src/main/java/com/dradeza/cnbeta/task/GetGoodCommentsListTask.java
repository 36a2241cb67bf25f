/*
 * Turns the recommended comments page, decoded as gb2312, into a list of GoodCommentEntity. One
 * pattern yields each comment's text, author, the numeric id of the article it belongs to and that
 * article's title. Entries keep page order, and paging comes from PagesTask through nCurrentPages.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.model.GoodCommentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class GetGoodCommentsListTask extends PagesTask {

    public GetGoodCommentsListTask(Context context, ICallBack callBack) {
        super(context, callBack);
        mbCached = true;
        mnTaskType = 6;
        mStrUrl = "http://www.cnbeta.com/goodcomment.php";
        mStrResponseEncoding = "gb2312";
    }

    @Override
    protected Map<String, Object> parseResponse(String strResponse) {
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);
        ArrayList<GoodCommentEntity> listComment = new ArrayList<GoodCommentEntity>();

        // Groups: 1 comment text inside dd, 2 author between 自 and 对新闻, 3 article id from the
        // /articles/<id>.htm link, 4 article title.
        Matcher matcherCommentList = Pattern.compile("<dd>([^<]+)</dd>[^自]+自([^对]+)对新闻:<strong><a href=\"/articles/(\\d+).htm[^>]+>([^<]+)").matcher(strResponse);
        while (matcherCommentList.find()) {
            GoodCommentEntity commentEntity = new GoodCommentEntity();

            // Only the comment text has its HTML entities decoded; name and title are just
            // trimmed.
            String strContent = StringEscapeUtils.unescapeHtml(matcherCommentList.group(1).trim().replace("\r", ""));
            commentEntity.strCommentContent = strContent;
            String strUserName = matcherCommentList.group(2).trim().replace("\r", "").replace("\n", "");
            commentEntity.strUserName = strUserName;
            String strId = matcherCommentList.group(3).trim();
            commentEntity.nId = Integer.parseInt(strId);

            String strTitle = matcherCommentList.group(4).trim();
            commentEntity.strArticleTitle = strTitle;


            listComment.add(commentEntity);
        }
        // Code 1 even when nothing matched.
        setErr(1, mapData);

        mapData.put("list", listComment);
        mapData.put("page", nCurrentPages);
        return mapData;
    }

}
