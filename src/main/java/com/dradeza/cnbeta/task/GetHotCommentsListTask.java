/*
 * Parses a hot comment page into a CommentEntityList flagged as hot, with the same pattern as the
 * ordinary comment list. Before matching, markup is rewritten so hot entries fit that pattern, and
 * ids lose their h prefix. Entries are always added with addComment in page order.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.model.CommentEntity;
import com.dradeza.cnbeta.model.CommentEntityList;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class GetHotCommentsListTask extends ApplicationTask {
    protected int mnArticleId;

    protected String mstrArticleTitle = "";

    public GetHotCommentsListTask(Context context, ICallBack callBack) {
        super(context, callBack);
        mbCached = true;
        mnTaskType = 3;
        mStrUrl = "http://www.cnbeta.com/comment/g_content/170529.html";
        mStrResponseEncoding = "UTF-8";
    }

    public void setArticleId(int articleId) {
        mnArticleId = articleId;
    }

    public void setArticleTitle(String strTitle) {
        mstrArticleTitle = strTitle;
    }

    @Override
    protected Map<String, Object> parseResponse(String strResponse) {
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("tasktype", mnTaskType);
        mapData.put("errcode", 1);

        CommentEntityList listComment = new CommentEntityList();
        // Body tags become the 分 marker, and each author block is rewritten as a floor-1 heading,
        // so the shared pattern matches entries that have no floor number of their own; those
        // entries get nIndex 1.
        String strReplace = strResponse.replace("<dd class=\"re_detail\">", "分").replace("<dt class=\"re_author\"><span>", "第1楼</strong>");
        String strToMatch = "第(\\d+)[^<]+</strong>([^发]+)发表于([^<]+)[^分]+分([^<]+)[^支]+支持</a>\\(<span id=\"support([h\\d]+)\">(\\d+)[^反]+反对</a>[^>]+>(\\d+)";
        Matcher matcherCommentList = Pattern.compile(strToMatch).matcher(strReplace);
        while (matcherCommentList.find()) {
            CommentEntity commentEntity = new CommentEntity();
            // Marks these entries as hot, unlike the ordinary comment list.
            commentEntity.bHot = true;
            commentEntity.strTitle = mstrArticleTitle;
            commentEntity.nArticleId = mnArticleId;

            String strIndex = matcherCommentList.group(1).trim();
            commentEntity.nIndex = Integer.parseInt(strIndex);

            String strUserName = StringEscapeUtils.unescapeHtml(matcherCommentList.group(2).trim().replace("\r", "").replace("\n", ""));

            commentEntity.strUserName = strUserName;
            String strDate = matcherCommentList.group(3).trim();
            commentEntity.strDate = strDate;
            String strContent = StringEscapeUtils.unescapeHtml(matcherCommentList.group(4).trim().replace("\r", ""));
            commentEntity.strContent = strContent;
            String strId = matcherCommentList.group(5).trim();
            // Hot ids can start with h; removing it leaves digits, for example h123 becomes 123.
            if (strId.startsWith("h")) {
                strId = strId.substring(1);
            }
            commentEntity.strId = strId;
            String strSupport = matcherCommentList.group(6).trim();
            commentEntity.nSupport = Integer.parseInt(strSupport);
            String strAgainst = matcherCommentList.group(7).trim();
            commentEntity.nAgainst = Integer.parseInt(strAgainst);
            listComment.addComment(commentEntity);
        }

        // Code 1 even with an empty list.
        setErr(1, mapData);

        mapData.put("list", listComment);
        mapData.put("page", nCurrentPages);
        return mapData;
    }
}
