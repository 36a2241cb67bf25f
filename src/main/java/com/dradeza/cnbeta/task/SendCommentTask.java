/*
 * Sends a comment through HttpPostTask. doTask may pass the comment through AntiFilter, then
 * URL-encodes every bundle value and hands the params on to the base class. parseResponse turns
 * the site's short reply into the result map: the code goes through setErr, and the error text
 * comes from a string array.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpPostTask;
import com.dradeza.cnbeta.AntiFilter;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.util.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts a comment, with task type 5. The site answers with a bare code: 1 for success or one of
 * Const.AppError's codes.
 */
public class SendCommentTask extends HttpPostTask {

	public SendCommentTask(Context context, ICallBack callback) {
		super(context, callback);
		mnTaskType = 5;
		setSingleParams(true);
	}

	/**
	 * The single-params body goes out as it is, so the values are URL-encoded here.
	 */
	@Override
	protected Map<String, Object> doTask(Object[] params) {
		Bundle bundleParams = (Bundle) params[0];
		// A null preference counts as off, as the check below shows.
		Boolean bAntiFilter = PrefUtil.getPreferBoolean(Const.Pref.PREFS_KEY_OPEN_ANTIFILTER);
		if (bAntiFilter != null && bAntiFilter)
			bundleParams.putString("comment", AntiFilter.getAntiFilterString(bundleParams.getString("comment")));
		try {
			// The loop walks a copy of the keys because it writes each value back into the same
			// bundle.
			for (String strKey : new ArrayList<String>(bundleParams.keySet()))
				bundleParams.putString(strKey, URLEncoder.encode(bundleParams.getString(strKey), mStrPostEncoding));
		} catch (UnsupportedEncodingException e) {
			// doTask declares no checked exception, so an encoding the platform lacks is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		return super.doTask(params);
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		// Takes one to four leading digits that end at a word boundary: "3 ok" gives 3, while a
		// reply with no leading number, or one starting with five digits such as "12345", finds
		// nothing and gives 0.
		Matcher matcher = Pattern.compile("^\\d{1,4}\\b").matcher(strResponse.trim());
		int nCode = matcher.find() ? Integer.parseInt(matcher.group()) : 0;
		// Any code other than 1 that falls outside the comment error range becomes
		// ERROR_ADD_COMMENT_UNKNOWN, so the message index below runs from 0 for
		// ERROR_ADD_COMMENT_VERIFY_CODE up to UNKNOWN minus VERIFY_CODE.
		if (nCode != 1 && (nCode < Const.AppError.ERROR_ADD_COMMENT_VERIFY_CODE || nCode > Const.AppError.ERROR_ADD_COMMENT_UNKNOWN))
			nCode = Const.AppError.ERROR_ADD_COMMENT_UNKNOWN;
		setErr(nCode, mapData);
		// setErr gives app codes HttpUtil's generic text, so the readable one goes in after it.
		if (nCode != 1)
			mapData.put("errmsg", mContext.getResources().getStringArray(R.array.array_add_comment_error)[nCode - Const.AppError.ERROR_ADD_COMMENT_VERIFY_CODE]);
		return mapData;
	}
}
