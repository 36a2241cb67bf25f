/*
 * One-method interface that tasks such as SendCommentTask and SupportCommentTask take in their
 * constructors.
 */
package com.quararex.lib.http;

import java.util.Map;

/**
 * Receives a task's result map on the UI thread: "tasktype", "errcode" (1 for success), "errmsg".
 */
public interface ICallBack {
	public void doCallBack(Map<String, Object> mapData);
}
