/*
 * Scrapes the top-10 HTML page with one regular expression into a flat list of TitleEntity rows
 * and returns it under "list" together with the current page. Before every tenth article it
 * inserts a separator row that marks a new group of ten.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.model.TitleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class GetTop10NewsListTask extends ApplicationTask {

	public GetTop10NewsListTask(Context context, ICallBack callback) {
		super(context, callback);
		mbCached = true;
		mnTaskType = 7;
		mStrUrl = "http://www.cnbeta.com/top10.html";
		mStrResponseEncoding = "gb2312";
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		ArrayList<TitleEntity> listTop10 = new ArrayList<TitleEntity>();
		
		int i = 0;
		// Group 1 is the article id from the link, group 2 is the link text, and group 3 is the
		// digit run just after "</a>(", which is stored as nCount.
		Pattern pattern = Pattern.compile("articles/(\\d+).htm[^>]+>([^<]+)</a>\\((\\d+)");
		Matcher matcher = pattern.matcher(strResponse);
		while(matcher.find()) {
			// 每10条插入一个分组标题
			if (i % 10 == 0) {
				TitleEntity titleEntity = new TitleEntity();
				titleEntity.nCatalogue = i / 10;
				titleEntity.bIsSplit = true;
				titleEntity.nCount = i / 10;
				listTop10.add(titleEntity);
			}
			
			TitleEntity titleEntity = new TitleEntity();
			titleEntity.bIsSplit = false;
			String strId = matcher.group(1).trim();
			// A digit run too long for an int makes parseInt throw NumberFormatException, which
			// this method does not catch.
			titleEntity.nId = Integer.parseInt(strId);
			
			String strTitle = matcher.group(2).trim();
			strTitle = StringEscapeUtils.unescapeHtml(strTitle);
			titleEntity.strTitle = strTitle;
			int nCount = Integer.parseInt(matcher.group(3));
			titleEntity.nCount = nCount;
			
			listTop10.add(titleEntity);
			i++;
		}
		
		// Success is reported even when nothing matched; the list is then empty.
		setErr(1, mapData);
		mapData.put("list", listTop10);
		mapData.put("page", nCurrentPages);
		
		return mapData;
	}

}
