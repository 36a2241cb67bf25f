/*
 * Reads one page of favoured articles from the local database in a background task, with no
 * network access. Call setPages before running; the result map carries "page" and "list".
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.BaseAsyncTask;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntityList;

import java.util.HashMap;
import java.util.Map;

public class LoadFavoredNewsTask extends BaseAsyncTask {
	protected int nCurrentPages = 0;

	public LoadFavoredNewsTask(Context context, ICallBack callback) {
		super(context, callback);
		mnTaskType = 8;
	}

	/**
	 * Negative page numbers are clamped to 0.
	 */
	public void setPages(int nPages) {
		nCurrentPages = nPages;
		if (nCurrentPages < 0) {
			nCurrentPages = 0;
		}
	}
	
	@Override
	public long getId() {
		// The page is part of the key, so tasks for different pages get different ids.
		String strKey = "LoadFavoredNewsTask" + nCurrentPages;
		return Math.abs(strKey.hashCode());
	}

	@Override
	protected Map<String, Object> doTask(Object[] params) {
		// Pages are 1-based, and both 0 and 1 read index 0. Example: page 3 reads index 2, at 10
		// articles per page.
		int nPage = nCurrentPages - 1;
		if (nPage < 0) {
			nPage = 0;
		}
		
		ArticleEntityList articleList = new ArticleEntityList();
		AppDBHelper db = DataCenter.getInstance().getDB();
		// Without a database the task returns an empty list and still reports errcode 1.
		if (db != null) {
			articleList = db.getPagesFavoredArticles(10,
					nPage);
		}
		
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		mapData.put("page", nCurrentPages);
		mapData.put("list", articleList);
		
		return mapData;
	}

}
