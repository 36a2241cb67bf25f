/*
 * Base AsyncTask for the library's background jobs. doInBackground validates the two arguments
 * TaskManager passes, a Bundle or null and the cookie. It then runs doTask, which subclasses
 * override, and passes the result through process and checkResponse, which stamp the task type,
 * error code and message into the map. onPostExecute hands that map to the callback if it is still
 * reachable, then unregisters the task by cookie, as cancelTask and onCancelled also do.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BaseAsyncTask extends AsyncTask<Object, Object, Object>{
	/**
	 * Held weakly, so a pending task does not keep its callback alive; getCallBack returns null
	 * once the callback has been collected.
	 */
	protected WeakReference<ICallBack> mObjCallBack = null;
	protected int   mnCookie = 1000;
	protected int	mnTaskType = HttpUtil.TASK_TYPE_INVALID;
	protected long	mnId;
	
	protected boolean mbShouldExit = false;
	protected Context mContext;
	
	public BaseAsyncTask(Context context, ICallBack callback) {
		mContext = context;
		mObjCallBack = new WeakReference<ICallBack>(callback);
	}
	
	public boolean isShouldExit() {
		return mbShouldExit;
	}
	
	public ICallBack getCallBack() {
		if (mObjCallBack == null) {
			return null;
		}
		else if (mObjCallBack.get() == null) {
			return null;
		} else {
			return mObjCallBack.get();
		}
	}
	
	/**
	 * Besides cancelling the AsyncTask with interrupt, it sets the flag that subclasses can poll
	 * through isShouldExit, then unregisters the cookie.
	 */
	public void cancelTask() {
		cancel(true);
		mbShouldExit = true;
		TaskManager.getInstance().RemoveTask(mnCookie);
	}
	
	public int getCookie() {
		return mnCookie;
	}
	
	/**
	 * Set by TaskManager as the task starts, so a cancel before doInBackground runs unregisters
	 * the right cookie.
	 */
	public void setCookie(int nCookie) {
		mnCookie = nCookie;
	}
	
	/**
	 * Each call draws a new random value and stores it in mnId, so two calls on the same task give
	 * different ids; HttpAnsycTask overrides this with a URL hash.
	 */
	public long getId( ) {
		Random r = new Random();
		mnId = Math.abs(r.nextLong());
		return mnId;
	}
	
	public void setTaskType(int nTaskType) {
		mnTaskType = nTaskType;
	}
	
	/**
	 * Accepts exactly two arguments, the first a Bundle or null; the second is examined in
	 * doInBackground.
	 */
	protected boolean checkParams(Object[] params) {
		if (params.length != 2) {
			return false;
		}
		if (!(params[0] == null || Bundle.class.isInstance(params[0]))) {
			return false;
		}

		return true;
	}
	
	@Override
	protected void onCancelled( ) {
		TaskManager.getInstance().RemoveTask(mnCookie);
	}
	
	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		if (checkParams(params) == false) {
			Map<String, Object> mapData = new HashMap<String, Object>();
			setErr(HttpUtil.ERROR_INVALID_PARAM, mapData);
			return mapData;
		}
		
		// A second argument that is not an Integer leaves the cookie that setCookie stored.
		if (params[1] != null && Integer.class.isInstance(params[1])) {
			mnCookie = (Integer) params[1];
		}
		Map<String, Object> mapData = this.doTask(params);
		return process(mapData);
	}
	
	protected Map<String, Object> doTask(Object[] params) {
		return null;
	}

	/// 如果抛出自定义的错误码，需要重载这个函数
	protected String getCustomErrMsg(int nError) {
		return null;
	}
	
	/**
	 * Returns null for null input, and onPostExecute then skips the callback; a missing errcode is
	 * treated as ERROR_UNKNOWN.
	 */
	protected Map<String, Object> checkResponse(Map<String, Object> mapData) {
		if (mapData == null) {
			return null;
		}
		mapData.put("tasktype", mnTaskType);
		Integer nError = (Integer) mapData.get("errcode");
		if (nError == null) {
			nError = HttpUtil.ERROR_UNKNOWN;
		}
		if (nError != HttpUtil.ERROR_SUCCESS) {
			setErr(nError, mapData);
		} else {
			setErr(HttpUtil.ERROR_SUCCESS, mapData);
		}
		return mapData;
	}
	
	protected Map<String, Object> process(Map<String, Object> mapData) {
		return checkResponse(mapData);
	}
	
	/**
	 * When HttpUtil has no description, the fallback is getCustomErrMsg, whose default returns
	 * null, so errmsg can be stored as null.
	 */
	protected void setErr(int nError, Map<String, Object> mapData) {
		if (mapData != null) {
			mapData.put("errcode", nError);
			String errmsg = HttpUtil.getErrorDesc(nError);
			if (null == errmsg || errmsg.equals("")) {
				errmsg = getCustomErrMsg(nError);
			}
			mapData.put("errmsg", errmsg);
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The callback runs on the UI thread, and only when it is still reachable and the result
		// is not null.
		if (getCallBack() != null && result != null) {
			getCallBack().doCallBack((Map<String, Object>) result);
		}
		TaskManager.getInstance().RemoveTask(mnCookie);
	}
}
