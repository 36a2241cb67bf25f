/*
 * Loads one page of the user's own comments from the local database off the main thread. setPages
 * chooses the page before the run, and doTask returns it under "page" with the list under "list".
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.BaseAsyncTask;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.MyCommentsEntityList;

import java.util.HashMap;
import java.util.Map;

public class LoadMyCommentsListTask extends BaseAsyncTask {
	
	protected int nCurrentPages = 0;
	
	public LoadMyCommentsListTask(Context context,ICallBack callback){
		super(context,callback);
		mnTaskType = 16;
	}
	
	/**
	 * Clamps negative input to 0.
	 */
	public void setPages(int nPages) {
		nCurrentPages = nPages;
		if (nCurrentPages < 0) {
			nCurrentPages = 0;
		}
	}
	
	@Override
	public long getId() {
		// One id per page number, made from the class name plus the page.
		String strKey = "LoadMyCommentsListTask" + nCurrentPages;
		return Math.abs(strKey.hashCode());
	}

	@Override
	protected Map<String, Object> doTask(Object[] params) {
		// Converts the 1-based page to a 0-based index floored at 0. Example: page 1 and page 0
		// both fetch index 0.
		int nPage = nCurrentPages - 1;
		if (nPage < 0) {
			nPage = 0;
		}
		
		MyCommentsEntityList myCommentsList = new MyCommentsEntityList();
		AppDBHelper db = DataCenter.getInstance().getDB();
		// No database leaves an empty list; errcode is 1 either way.
		if (db != null) {
			myCommentsList = db.getPagesMyCommentedInfo(10,
					nPage);
		}
		
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		mapData.put("page", nCurrentPages);
		mapData.put("list", myCommentsList);
		
		return mapData;
	}

}
