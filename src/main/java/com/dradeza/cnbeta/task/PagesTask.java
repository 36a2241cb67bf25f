/*
 * Puts a time-stamped file cache in front of the HTTP GET for list tasks. doHttpRequest returns
 * the cached body when the entry is still fresh, and otherwise fetches it and stores a new entry.
 * Either way the body is under "content". Subclasses set mbCached, mStrUrl, the encoding and the
 * cache time in their constructors.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.util.Log;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.util.PathUtil;

import java.util.HashMap;
import java.util.Map;

public class PagesTask extends ApplicationTask {

	public PagesTask(Context context, ICallBack callback) {
		super(context, callback);
		
	}

	@Override
	protected Map<String, Object> doHttpRequest() {
		Map<String, Object> mapData = null;
		// Caching off or a forced refresh skips the cache read, but a fresh response is still
		// saved below.
		if (mbCached && !mbForceRefresh) {
			String url = mHttpRequest.getRequestUrl(mStrUrl);
			String strResponse = PathUtil.getFromCache(mContext, url);
			if (strResponse != null && !strResponse.equals("")) {
				// 缓存格式: 时间戳:内容
				int nIndex = strResponse.indexOf(':');
				if (nIndex != -1) {
					String strCurrentTime = strResponse.substring(0, nIndex);
					Long lCacheTime = 0l;
					try {
						lCacheTime = Long.parseLong(strCurrentTime);
					} catch (NumberFormatException e) {
						// An unparsable timestamp becomes 0, making the entry's age the whole
						// current time in milliseconds.
						lCacheTime = 0l;
					}
					strResponse = strResponse.substring(nIndex + 1);
					// 如果缓存有效
					if (System.currentTimeMillis() - lCacheTime <= mnCacheTime * 1000L) {
						mapData = new HashMap<String, Object>();
						mapData.put("errcode", 1);
						mapData.put("content", strResponse);
						Log.d("cnBetaReader", "load response from cache success:");
						Log.d("cnBetaReader", strResponse);
						return mapData;
					}
				}
			}
		}

		// 发起网络请求
		mHttpRequest.setEncoding(mStrResponseEncoding);
		// Reached on a cache miss, an expired entry, or an entry that is empty or has no colon.
		mapData = mHttpRequest.doGetRequest(mStrUrl);

		if (mbCached && mapData != null) {
			String strResponse = (String)mapData.get("content");
			if (strResponse != null && !strResponse.equals("")) {
				String strCurrentTime = String.valueOf(System.currentTimeMillis());
				String url = mHttpRequest.getRequestUrl(mStrUrl);
				// On page 1 the old entry is removed before the new one is saved.
				if (nCurrentPages == 1) {
					PathUtil.removeCache(mContext, url);
				}
				// Stored as "millis:body", the format the read path above expects.
				boolean bSuccess = PathUtil.saveToCache(mContext, url, strCurrentTime + ":" + strResponse);
				if (bSuccess) {
					Log.d("cnBetaReader", "save response into cache success:");
					Log.d("cnBetaReader", strResponse);
				}
			}
		}
		return mapData;
	}

}
