/*
 * GET task with an optional file cache. With caching on and no forced refresh, doHttpRequest looks
 * for an entry of the form "<millis>:<body>" and returns its body while the entry is younger than
 * mnCacheTime seconds. Otherwise it fetches over the network and, with caching on, stores the new
 * body stamped with the current time. process then replaces a successful result with the map
 * parseResponse builds from "content".
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.FileCache;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.util.MiscHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpGetTask extends HttpAnsycTask {
	public HttpGetTask(Context context, ICallBack callback) {
		super(context, callback);
	}
	
	@Override
	protected Map<String, Object> doHttpRequest() {
		/// 首先从缓存中取数据
		if (mbCached && !mbForceRefresh) {
			// The cache key comes from getRequestUrl, the same call used when saving below, so
			// reads and writes land on the same file.
			String strUrl = mHttpRequest.getRequestUrl(mStrUrl);
			String strResponse = FileCache.getFromCache(mContext, strUrl, "UTF-8");
			if (strResponse != null && !strResponse.equals("")) {
				// The first ':' splits the time from the body, so colons in the body survive:
				// "1000:abc:d" gives time 1000 and body "abc:d".
				int nIndex = strResponse.indexOf(':');
				if (nIndex != -1) {
					String strCachedTime = strResponse.substring(0, nIndex);
					Long lCacheTime = Long.parseLong(strCachedTime);
					strResponse = strResponse.substring(nIndex + 1);
					long lElapsed = (System.currentTimeMillis() - lCacheTime);
					// mnCacheTime is in seconds and the elapsed time in milliseconds; the default
					// of 86400 seconds keeps an entry valid for 86,400,000 ms.
					if (lElapsed <= mnCacheTime * 1000) {
					Map<String, Object> mapData = new HashMap<String, Object>();
						mapData.put("errcode", HttpUtil.ERROR_SUCCESS);
						mapData.put("content", strResponse);
						return mapData;
					}
				}
			}
		}
		/// 如果缓存中没有，则访问网络
		mHttpRequest.setEncoding(mStrResponseEncoding);
		Map<String, Object> mapData = mHttpRequest.doGetRequest(mStrUrl);
		if (mbCached && mapData != null) {
			String strResponse = (String) mapData.get("content");
			if (!MiscHelper.isEmpty(strResponse)) {
				String strCurrentTime = String.valueOf(System.currentTimeMillis());
				String url = mHttpRequest.getRequestUrl(mStrUrl);
				// Saving happens even under a forced refresh, so the refreshed body replaces the
				// old entry.
				FileCache.saveToCache(mContext, url, strCurrentTime + ":"+ strResponse);
			}
		}
		return mapData;
	}
	
	protected Map<String, Object> parseResponse(String strResponse) {
		return null;
	}
	
	protected Map<String, Object> process(Map<String, Object> mapData) {
		mapData = checkResponse(mapData);
		if (mapData == null) {
			return null;
		}
		Integer nError = (Integer) mapData.get("errcode");
		// On success the map from parseResponse replaces the whole result; the base version
		// returns null, and onPostExecute then skips the callback.
		if (nError == HttpUtil.ERROR_SUCCESS) {
			String strResponse = (String) mapData.get("content");
			mapData = parseResponse(strResponse);
		}
		return mapData;
	}
}
