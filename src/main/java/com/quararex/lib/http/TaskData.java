/*
 * Pairs a task with its request Bundle and with the cookie TaskManager assigns when it queues
 * them.
 */
package com.quararex.lib.http;

import android.os.Bundle;

import com.quararex.lib.task.BaseAsyncTask;

public class TaskData {
	public BaseAsyncTask mTask = null;
	public Bundle		mParams = null;
	public int			mnCookie;
	public boolean		mbAllowRepeated = false;
	
	public TaskData(BaseAsyncTask httpTask, Bundle prms) {
		mTask = httpTask;
		mParams = prms;
		// Repeats start out allowed; TaskManager.addTask and continueTask overwrite this flag
		// right after construction.
		mbAllowRepeated = true;
	}
}
