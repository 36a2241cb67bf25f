/*
 * Sends a vote against a comment as a task of type 12 and turns the server reply into a result
 * map. The caller sets the comment id beforehand, and parseResponse stores it under "id" beside
 * tasktype and errcode, then passes the code and the map to setErr.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class AgainstCommentTask extends ApplicationTask {
	protected String mstrCommentId;

	public AgainstCommentTask(Context context, ICallBack cb) {
		super(context, cb);
		mnTaskType = 12;
		mStrUrl = "http://www.cnbeta.com/Ajax.vote.php";
	}

	/**
	 * Must be set before the reply is parsed, since parseResponse copies this value into the
	 * result.
	 */
	public void setCommentId(String strCommentId) {
		this.mstrCommentId = strCommentId;
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		// A reply starting with '0', or an empty one, gives errcode 0 and anything else gives 1.
		if (strResponse.length() == 0 || strResponse.charAt(0) == '0') {
			mapData.put("errcode", 0);
		} else {
			mapData.put("errcode", 1);
		}
		mapData.put("id", this.mstrCommentId);
		setErr((Integer) mapData.get("errcode"), mapData);
		return mapData;
	}
}
