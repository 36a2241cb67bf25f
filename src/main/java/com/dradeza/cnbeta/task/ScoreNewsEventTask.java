/*
 * Posts to the site's rpc endpoint and reads the event score reply from the HTML. The reply gives
 * the new average score and the number of scores, returned under "avenage" and "times" along with
 * the article id under "id".
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreNewsEventTask extends ApplicationTask {

	protected String mStrArticleId;
	
	public ScoreNewsEventTask(Context context, ICallBack callback) {
		super(context, callback);
		mnTaskType = 19;
		mStrUrl = "http://www.cnbeta.com/rpc.php";
	}

	public void setArticleId(String strArticleId) {
		mStrArticleId = strArticleId;
	}
	
	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);
		
		// The article id is echoed back in the result.
		mapData.put("id", mStrArticleId);
		
		String strAverageScore = null;
		String strScoreTimes = null;
		
		Pattern scorePattern = Pattern
				.compile("当前平均分: <strong>(.*?)</strong>.*?(\\d+)", Pattern.DOTALL);
		Matcher scoreMatcher = scorePattern.matcher(strResponse);
		if (scoreMatcher.find()) {
			strAverageScore = scoreMatcher.group(1);
			strScoreTimes = scoreMatcher.group(2);
			
			mapData.put("avenage", strAverageScore);
			mapData.put("times", strScoreTimes);
		}
		
		// Success is reported even without a match; the map then has no "avenage" or "times".
		setErr(1, mapData);

		return mapData;
	}

}
