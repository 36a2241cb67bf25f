/*
 * Sends a dig request as a task of type 10 and maps the first character of the reply to an
 * errcode. The result map holds tasktype and errcode, and the same code goes to setErr.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class DigNewsListTask extends ApplicationTask {
	public DigNewsListTask(Context context, ICallBack cb) {
		super(context, cb);
		mnTaskType = 10;
		mStrUrl = "http://www.cnbeta.com/Ajax.dig.php";
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		// This default is always overwritten by one of the three branches below.
		mapData.put("errcode", 1);
		// First character '0' gives errcode 0, '1' gives 1, and anything else, or an empty reply,
		// gives 2.
		char cRet = strResponse.length() == 0 ? '2' : strResponse.charAt(0);
		if (cRet == '0') {
			mapData.put("errcode", 0);
		} else if (cRet == '1') {
			mapData.put("errcode", 1);
		} else {
			mapData.put("errcode", 2);
		}
		// Passes the final code with the map to setErr, so both carry the same value.
		setErr((Integer) mapData.get("errcode"), mapData);
		return mapData;
	}
}
