/*
 * Callbacks that a download reports through: size, start, progress, already-downloaded, finish,
 * failure and cancel. DownloadAsyncTask registers itself as this listener on its HttpUtil.
 */
package com.quararex.lib.http;

public interface ITaskListener {
	public void OnGetSize(long nSize);
	public void OnStartTask(String strUrl, String strSavePath);
	public void OnBeginTask(String strUrl, long nStartPos, String strFilePath);
	public void OnNotifyProcess(long nFinishedLen);
	public void OnAlreadyDownload(long nTotalLen, String strFilePath);
	public void OnFinishedTask(String strFilePath);
	public void OnFailed(int nErr);
	public void OnCancel();
}
