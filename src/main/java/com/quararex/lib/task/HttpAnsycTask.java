/*
 * Base for HTTP tasks: it holds the URL, headers, cache options and response encoding that setters
 * fill before the task is queued. doTask copies each Bundle value into the HttpUtil as a request
 * parameter and each header entry as a header. It then calls doHttpRequest, which the GET and POST
 * subclasses override; parseResponse is the hook they call on successful content.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.util.MiscHelper;

import java.util.Iterator;
import java.util.Map;

public class HttpAnsycTask extends BaseAsyncTask {
	protected String mStrUrl = "";
	protected HttpUtil mHttpRequest = null;
	protected Bundle mHeaderParams = null;
	protected Bundle mUrlParams = null;
	
	protected boolean mbCached = false;
	/// 默认为一天
	protected long mnCacheTime = 24 * 60 * 60; 
	// Default is no forced refresh cache
	protected boolean mbForceRefresh = false;
	protected String mStrResponseEncoding = "UTF-8";

	public HttpAnsycTask(Context context, ICallBack callback) {
		super(context, callback);
		
		mHttpRequest = new HttpUtil(context);
		// Computed from the empty URL at construction; getId recomputes it from whatever URL is
		// set at the time of the call.
		mnId = mStrUrl.hashCode();
	}
	
	/**
	 * Signals the HttpUtil instance first, then runs the base cancellation, which also unregisters
	 * the cookie.
	 */
	@Override
	public void cancelTask() {
		mHttpRequest.setExit();
		super.cancelTask();
	}
	
	/**
	 * The same URL string gives the same id whatever the parameters, because only mStrUrl is
	 * hashed.
	 */
	@Override
	public long getId( ) {
		/// 这里利用URL算出唯一id，使同样一个Task，不会遇到没返回又发送一个同样的Task
		mnId = Math.abs(mStrUrl.hashCode());
		return mnId;
	}
	
	public void setUrl(String strUrl) {
		mStrUrl = strUrl;
	}
	
	public void setCached(boolean bCached) {
		mbCached = bCached;
	}
	
	public void setCachedTime(long nCachedTime) {
		mnCacheTime = nCachedTime;
	}
	
	public void setRefresh(boolean bForceRefresh) {
		mbForceRefresh = bForceRefresh;
	}
	
	public void setHeader(Bundle headerParams) {
		mHeaderParams = headerParams;
	}
	
	/**
	 * An encoding that MiscHelper.isEmpty rejects leaves the current value, UTF-8 by default.
	 */
	public void setResponseEncoding(String strEncoding) {
		if (!MiscHelper.isEmpty(strEncoding)) {
			mStrResponseEncoding = strEncoding;
		}
	}
	
	protected Map<String, Object> doHttpRequest() {
		return null;
	}
	
	protected Map<String, Object> parseResponse(String strResponse) {
		return null;
	}
	
	@Override
	protected Map<String, Object> doTask(Object[] params) {
		// params[0] is a Bundle or null, as checkParams verified; null becomes an empty Bundle, so
		// no parameters are added.
		mUrlParams = (Bundle) params[0];
		if (mUrlParams == null) {
			mUrlParams = new Bundle();
		}
        
		Iterator iter = mUrlParams.keySet().iterator();

		while (iter.hasNext()) {
		    String key = (String)iter.next();
		    mHttpRequest.addParams(key, mUrlParams.getString(key));
		}
		
		if(mHeaderParams != null)
		{
			Iterator headerIter = mHeaderParams.keySet().iterator();
			
			while(headerIter.hasNext())
			{
				String key = (String)headerIter.next();
				mHttpRequest.addHeader(key, mHeaderParams.getString(key));
			}
		}
		return doHttpRequest();
	}
}
