/*
 * Downloads a URL to a file through HttpUtil.doGetFile. Its doInBackground replaces the inherited
 * one: it validates the two arguments, builds a fresh HttpUtil with this task as listener and
 * copies the Bundle's values in as request parameters. doTask then derives the file name from the
 * URL and starts the download, and process requires a "path" entry on success. The listener
 * callbacks are empty here, for subclasses to fill.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.ITaskListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadAsyncTask extends HttpGetTask implements ITaskListener {
	/**
	 * Holds the part after the last '/' or, failing that, after the last '\\'; it stays empty when
	 * neither character occurs.
	 */
	protected String mStrDownloadFileName = "";
	protected String mStrSavePath = "";
	protected Boolean mbContinue = true;
	
	public DownloadAsyncTask(Context context, ICallBack callback) {
		super(context, callback);
		mnTaskType = 1;
	}
	
	public void setSavePath(String strPath) {
		mStrSavePath = strPath;
	}
	
	public void setContinue(boolean bContinue) {
		mbContinue = bContinue;
	}
	
	@Override
	protected Map<String, Object> doTask(Object[] params) {
		int nIndex = mStrUrl.lastIndexOf('/');
		if (nIndex != -1) {
			mStrDownloadFileName = mStrUrl.substring(nIndex + 1);
		} else {
			nIndex = mStrUrl.lastIndexOf('\\');
			if (nIndex != -1) {
				mStrDownloadFileName = mStrUrl.substring(nIndex + 1);
			}
		}
		
		mHttpRequest.setAttachedTask(this);
		return mHttpRequest
			.doGetFile(mContext, mStrUrl, mStrSavePath, mStrDownloadFileName, mbContinue);
	}

	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		// Argument errors go through process, which also fills in the message.
		if (params.length != 2) {
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("errcode", HttpUtil.ERROR_INVALID_PARAM);
			return process(mapData);
		}
		
		if (!(params[0] == null || Bundle.class.isInstance(params[0]))) { 
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("errcode", HttpUtil.ERROR_INVALID_PARAM);
			return process(mapData);
		}
		
		if (params[1] != null && Integer.class.isInstance(params[1])) {
			mnCookie = (Integer) params[1];
		}

		// This new HttpUtil replaces the one HttpAnsycTask built in its constructor, so the
		// listener is set on the object the download actually uses.
		mHttpRequest = new HttpUtil(mContext);
		mHttpRequest.setListener(this);
		mUrlParams = (Bundle) params[0];
		if (mUrlParams == null) {
			mUrlParams = new Bundle();
		}
        
		// Values are read with getString, so a key holding a value that is not a String adds null.
		Iterator iter = mUrlParams.keySet().iterator();

		while (iter.hasNext()) {
		    String key = (String)iter.next();
		    mHttpRequest.addParams(key, mUrlParams.getString(key));
		}
		Log.d("cnBetaReader", "Begin doTask"); 
		Map<String, Object> mapData = doTask(params);
		return process(mapData);
	}
	
	/**
	 * A result of success or ERROR_ALREADY_EXIST must carry "path"; without it the code becomes
	 * 201. "tasktype" is added only when the path is present, and a missing code becomes
	 * ERROR_UNKNOWN.
	 */
	@Override
	protected Map<String, Object> process(Map<String, Object> mapData) {
		if (mapData == null) {
			return null;
		}
		Integer nError = (Integer) mapData.get("errcode");
		if (nError == null) {
			setErr(HttpUtil.ERROR_UNKNOWN, mapData);
		}
		else if (nError == HttpUtil.ERROR_SUCCESS 
			|| nError == HttpUtil.ERROR_ALREADY_EXIST) {
			String strSavePath = (String) mapData.get("path");
			if (strSavePath == null) {
				setErr(201, mapData);
			} else {
				mapData.put("tasktype", mnTaskType);
				setErr(nError, mapData);
				mapData.put("path", strSavePath);
			}
		} else {
			setErr(nError, mapData);
		}
		return mapData;
	}
	
	/**
	 * The listener hooks do nothing here; DownloadFileTask overrides some of them to track size
	 * and progress.
	 */
	@Override
	public void OnGetSize(long nSize) {
		
	}

	@Override
	public void OnStartTask(String strUrl, String strSavePath) {
	}

	@Override
	public void OnBeginTask(String strUrl, long nStartPos, String strFilePath) {
	}

	@Override
	public void OnNotifyProcess(long nFinishedLen) {
	}

	@Override
	public void OnAlreadyDownload(long nTotalLen, String strFilePath) {
	}

	@Override
	public void OnFinishedTask(String strFilePath) {
	}

	@Override
	public void OnFailed(int nErr) {
	}

	@Override
	public void OnCancel() {
	}

}
