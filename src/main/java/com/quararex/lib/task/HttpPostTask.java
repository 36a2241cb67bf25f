/*
 * POST task using the same "<millis>:<body>" cache scheme as the GET task, keyed on getRequestUrl.
 * On a cache miss or an expired entry it posts with the post encoding, through doPostRequest or,
 * with setSingleParams, doPostRequestWithSingleParams. The response encoding is set on HttpUtil
 * before the post. process swaps a successful result for parseResponse's map.
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.FileCache;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.util.MiscHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpPostTask extends HttpAnsycTask {
	/// 非单参数发送
	protected boolean mbSingleParam = false;
	protected String 	mStrPostEncoding = "UTF-8";
	
	public HttpPostTask(Context context, ICallBack callback) {
		super(context, callback);
	}
	
	public void setPostEncoding(String strEncoding) {
		if (!MiscHelper.isEmpty(strEncoding)) {
			mStrPostEncoding = strEncoding;
		}
	}
	
	public void setSingleParams(boolean bSingle) {
		mbSingleParam = bSingle;
	}
	
	protected Map<String, Object> doHttpRequest() {
		/// 首先从缓存中取数据
		if (mbCached && !mbForceRefresh) {
			String url = mHttpRequest.getRequestUrl(mStrUrl);
			String strResponse = FileCache.getFromCache(mContext, url, "UTF-8");
			if (strResponse != null && !strResponse.equals("")) {
				int nIndex = strResponse.indexOf(':');
				if (nIndex != -1) {
					String strCachedTime = strResponse.substring(0, nIndex);
					Long lCacheTime = Long.parseLong(strCachedTime);
					strResponse = strResponse.substring(nIndex + 1);
					long lElapsed = (System.currentTimeMillis() - lCacheTime);
					// mnCacheTime is in seconds, hence the factor of 1000 against the elapsed
					// milliseconds.
					if (lElapsed <= mnCacheTime * 1000) {
					Map<String, Object> mapData = new HashMap<String, Object>();
						mapData.put("errcode", HttpUtil.ERROR_SUCCESS);
						mapData.put("content", strResponse);
						return mapData;
					}
				}
			}
		}
		// This empty map is replaced by whichever post call runs below.
		Map<String, Object> mapData = new HashMap<String, Object>();
		/// 如果缓存中没有，则访问网络
		mHttpRequest.setEncoding(mStrResponseEncoding);
		// The default, false, selects doPostRequest; true selects the single-parameter variant.
		if (!mbSingleParam) {
			mapData = mHttpRequest.doPostRequest(mStrUrl, mStrPostEncoding);
		} else {
			mapData = mHttpRequest.doPostRequestWithSingleParams(mStrUrl, mStrPostEncoding);
		}
		// Unlike the GET task, a forced refresh skips saving, so the existing cache entry stays
		// unchanged.
		if (mbCached && mapData != null && !mbForceRefresh) {
			String strResponse = (String) mapData.get("content");
			if (strResponse != null && !strResponse.equals("")) {
				// The cache reader above expects a "time:" prefix
				String strCurrentTime = String.valueOf(System.currentTimeMillis());
				String url = mHttpRequest.getRequestUrl(mStrUrl);
				FileCache.saveToCache(mContext, url, strCurrentTime + ":" + strResponse);
			}
		}
		return mapData;
	}
	
	protected Map<String, Object> parseResponse(String strResponse) {
		return null;
	}
	
	protected Map<String, Object> process(Map<String, Object> mapData) {
		Map<String, Object> mapResponse = checkResponse(mapData);
		// errcode is read after checkResponse has normalised it in the same map, so a missing code
		// shows as ERROR_UNKNOWN and parsing is skipped.
		Integer nError = (Integer) mapData.get("errcode");
		
		if (nError == HttpUtil.ERROR_SUCCESS) {
			String strResponse = (String) mapData.get("content");
			mapResponse = parseResponse(strResponse);
		} 
		return mapResponse;
	}
}
