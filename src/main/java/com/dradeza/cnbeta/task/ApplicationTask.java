/*
 * Base HTTP GET task for the site's requests. It keeps a page number for subclasses, and by
 * default it turns any reply into a map holding the task type and errcode 1.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;

import java.util.HashMap;
import java.util.Map;

public class ApplicationTask extends HttpGetTask {
	protected int nCurrentPages = 0;

	public ApplicationTask(Context context, ICallBack cb) {
		super(context, cb);
	}

	/**
	 * Stores the page number only, since nothing in this class reads it.
	 */
	public void setPages(int nPages) {
		this.nCurrentPages = nPages;
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		return mapData;
	}
}
