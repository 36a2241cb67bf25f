/*
 * Download task that tracks progress. It records the total size from OnGetSize, publishes each
 * finished length through publishProgress and keeps a whole percentage, which becomes 100 when a
 * file path arrives on finish. The network type is read once, at construction.
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;

public class DownloadFileTask extends DownloadAsyncTask {
	protected long mnTotalSize = 0;
	protected int mnCurrentPercent = 0;
	protected String mstrNetworkType;
	
	public DownloadFileTask(Context context, ICallBack callback) {
		super(context, callback);
		mnTaskType = 1;
		mstrNetworkType = NetInfo.getActiveNetworkType();
	}

	@Override
	public void OnGetSize(long nSize) {
		mnTotalSize = nSize;
		// A negative size is stored as 0, which the progress code treats as unknown.
		if (mnTotalSize < 0) {
			mnTotalSize = 0;
		}
	}
	
	@Override
	public void OnBeginTask(String strUrl, long nStartPos, String strFilePath) {
		
	}

	@Override
	public void OnNotifyProcess(long nFinishedLen) {
		publishProgress(nFinishedLen);
		
		// Unknown total size: no percentage can be computed
		if (mnTotalSize <= 0) {
			return;
		}
		// Example: 2500 of 10000 bytes gives 25; the multiplication is done in long before the
		// cast to int.
		int nPercent = (int) (nFinishedLen * 100 / mnTotalSize);
		if (nPercent != mnCurrentPercent) {
			mnCurrentPercent = nPercent;
		}
	}

	@Override
	public void OnFinishedTask(String strFilePath) {
		if (strFilePath != null) {
			mnCurrentPercent = 100;
		}
	}

	@Override
	public void OnFailed(int nErr) {
	}

}
