/*
 * Queues async tasks and starts them in small batches. addTask or continueTask wrap a task in
 * TaskData and push it under a cookie, and PushTask draws new cookies from an atomic counter.
 * ExecuteTaskReq then pops up to three entries, executes each one and records it in a
 * cookie-to-task map. RemoveTask clears that map when a task ends or is cancelled. All state lives
 * in one eagerly created singleton.
 */
package com.quararex.lib.http;

import android.os.Bundle;
import android.util.Log;

import com.quararex.lib.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {
	private static TaskManager mManager = new TaskManager();
	/**
	 * Source of cookies; the first one handed out is 1001, because AddCookie increments before it
	 * reads.
	 */
	private AtomicInteger mnCookie = new AtomicInteger(1000);
	
	private LinkedList<TaskData> mReqList = null; 
	private Map<Integer, BaseAsyncTask> mMapTask = null;
	private List<Long> 	mListId = null;
	
	private TaskManager() {
		mReqList = new LinkedList<TaskData>();
		mMapTask = new HashMap<Integer, BaseAsyncTask>();
		mListId = new ArrayList<Long>();
	}
	
	public static TaskManager getInstance() {
		return mManager;
	}
	
	/**
	 * Looks the task up by cookie, so a cookie that is not in the map, such as one still queued
	 * and not yet executed, changes nothing.
	 */
	public void RemoveTask(int nCookie) {
		BaseAsyncTask task = mMapTask.get(nCookie);
		if (task != null) {
			long nId = task.getId(); 
			mListId.remove(nId);
			mMapTask.remove(nCookie);
		}
	}
	
	public BaseAsyncTask getTask(int nCookie)  {
		return mMapTask.get(nCookie);
	}
	
	public synchronized Integer AddCookie() {
		return getInstance().mnCookie.addAndGet(1);
	}
	
	public Integer GetCookie() {
		return getInstance().mnCookie.get();
	}
	
	/**
	 * Returns 0 for a null request or a rejected duplicate, otherwise the new cookie; a cookie is
	 * drawn even when the request is then rejected.
	 */
	public synchronized Integer PushTask(TaskData reqObj) {
		if (reqObj == null) {
			return 0;
		}
		reqObj.mnCookie = AddCookie();
		// For HttpAnsycTask the id is the absolute hash of its URL, and it is compared with the
		// ids held in mListId.
		long nId = Math.abs(reqObj.mTask.getId()); 
		if (!reqObj.mbAllowRepeated) {
			for (int i = 0; i < mListId.size(); i++) {
				if (nId == mListId.get(i)) {
					return 0;
				}
			}	
		} 
		if (reqObj.mnCookie == 0) {
			Log.d("cnBetaReader", "Cookie:" + reqObj.mnCookie);
		}
		
		mReqList.offer(reqObj);
		return reqObj.mnCookie;
	}
	
	/**
	 * Re-queues a task under a cookie the caller already holds instead of drawing a new one; the
	 * duplicate check matches PushTask's, and 0 means rejected.
	 */
	public synchronized Integer ContinueTask(int nCookie, TaskData reqObj) {
		long nId = reqObj.mTask.getId(); 
		if (!reqObj.mbAllowRepeated) {
			for (int i = 0; i < mListId.size(); i++) {
				if (nId == mListId.get(i)) {
					return 0;
				}
			}	
		}
		
		reqObj.mnCookie = nCookie;
		mReqList.offer(reqObj);
		return reqObj.mnCookie;
	}
	
	public synchronized TaskData PopTask() {
		if (mReqList == null) {
			return null;
		}
		if (mReqList.size() == 0) {
			return null;
		}
		TaskData reqObj = mReqList.poll();
		if (reqObj == null) {
			return null;
		}
		return reqObj;
	}
	
	/**
	 * After execute, the task is mapped under its cookie so that RemoveTask and getTask can reach
	 * it, and the TaskData drops its own reference.
	 */
	private void ExecuteTask(TaskData taskData) {
		if (taskData != null) {
			if (taskData.mnCookie == 0) {
				Log.d("cnBetaReader", "Cookie:" + mnCookie);
			}
			// The task is started with the two arguments doInBackground checks: the Bundle and the
			// cookie. The cookie is also handed over now, for a cancel that comes before
			// doInBackground.
			taskData.mTask.setCookie(taskData.mnCookie);
			taskData.mTask.execute(taskData.mParams, taskData.mnCookie);
			mMapTask.put(taskData.mnCookie, taskData.mTask);
			taskData.mTask = null;
		}
	}
	
	/**
	 * Starts at most three queued tasks per call: nSendNum reaches 3 after the third and the loop
	 * breaks. Example: with five queued, three run and two wait for the next call.
	 */
	public void ExecuteTaskReq() {
		int nSendNum = 0;
		do {
			TaskData taskObj = PopTask();
			if (taskObj == null) {
				break;
			} else {
				nSendNum ++;
				ExecuteTask(taskObj);
			}
			if (nSendNum > 2) {
				break;
			}
		} while (true);
	}
	
	/**
	 * Only queues the task; it runs once ExecuteTaskReq is called. Returns the cookie, or 0 when
	 * nothing was queued.
	 */
	public static int addTask(BaseAsyncTask task, Bundle params, boolean bAllowRepeated) {
		TaskData data = new TaskData(task, params);
		data.mbAllowRepeated = bAllowRepeated;
		return getInstance().PushTask(data);
	}
	
	/**
	 * Defaults to rejecting duplicates.
	 */
	public static int addTask(BaseAsyncTask task, Bundle params) {
		return addTask(task, params, false);
	}
	
	public static int continueTask(int nCookie, BaseAsyncTask task, Bundle params, boolean bAllowRepeated) {
		TaskData data = new TaskData(task, params);
		data.mbAllowRepeated = bAllowRepeated;
		return getInstance().ContinueTask(nCookie, data);
	}
}
