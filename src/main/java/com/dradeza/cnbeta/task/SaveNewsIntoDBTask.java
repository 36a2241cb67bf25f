/*
 * Writes one ArticleEntity into the local database in a background task and always reports errcode
 * 1. GetTopicNewsListTask creates one per parsed article, calls setArticle, and queues it with
 * TaskManager.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.BaseAsyncTask;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;

import java.util.HashMap;
import java.util.Map;

public class SaveNewsIntoDBTask extends BaseAsyncTask {

	protected ArticleEntity articleInfo = null;
	
	public SaveNewsIntoDBTask(Context context, ICallBack callback) {
		super(context, callback);
		mnTaskType = 9;
	}

	/**
	 * Must be called before the task runs; otherwise addArticle receives null.
	 */
	public void setArticle(ArticleEntity article) {
		articleInfo = article;
	}
	
	@Override
    public long getId() {
        // The id is the same constant for every instance, whatever the article.
        String strKey = "SaveNewsIntoDBTask";
        return Math.abs(strKey.hashCode());
    }

	@Override
	protected Map<String, Object> doTask(Object[] params) {
		AppDBHelper db = DataCenter.getInstance().getDB();
		if (db != null) {
			// Without a database nothing is saved, but success is still returned.
			db.addArticle(articleInfo);
		}
		
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		
		return mapData;
	}

}
