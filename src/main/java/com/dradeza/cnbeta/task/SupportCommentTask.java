/*
 * Posts a vote for one comment through ApplicationTask and reports success unless the reply starts
 * with 0; setCommentId must come before the task runs, because parseResponse puts that field into
 * the result.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Votes for a comment, with task type 11. Set the comment id before running.
 */
public class SupportCommentTask extends ApplicationTask {
	/**
	 * Null until setCommentId is called.
	 */
	protected String mstrCommentId;

	public SupportCommentTask(Context context, ICallBack cb) {
		super(context, cb);
		mnTaskType = 11;
		mStrUrl = "http://www.cnbeta.com/Ajax.vote.php";
	}

	public void setCommentId(String strCommentId) {
		this.mstrCommentId = strCommentId;
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		// The comment id is echoed back so the callback knows which comment was voted on.
		mapData.put("id", this.mstrCommentId);
		// A reply starting with '0' means the vote was not counted.
		setErr(strResponse.startsWith("0") ? 0 : 1, mapData);
		return mapData;
	}
}
