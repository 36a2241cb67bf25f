/*
 * Handles the results of task type 23, the download tasks. On a cancelled download (error 110), it
 * finishes the download notification, sets the record's status to 1 and steps back the skin's
 * install status. Any other error shows a toast and marks the download record as failed. In both
 * branches the "appkey" value is the skin id, and it is used to look up both the download record
 * and the skin entry.
 */
package com.dradeza.cnbeta.activity;

import android.text.TextUtils;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.ui.MessageBox;
import com.dradeza.cnbeta.NotifyManager;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.SkinEntity;

import java.util.Map;

/*-
 * 下载APK的回调处理.
 */
public class DownloadApkActivity extends PageListActivity {

	@Override
	public void onFailedCallBack(Map<String, Object> map) {
		Integer msgType = (Integer) map.get("tasktype");
		// Other task types are ignored.
		if (msgType == 23)
			onFailedDownloadApkFile(map);
	}

	private void onFailedDownloadApkFile(Map<String, Object> map) {
		Integer nError = (Integer) map.get("errcode");
		// Only a cancel changes the skin's install status. The skin is looked up only when a
		// download record exists for that key.
		if (nError == 110) {//下载被取消
			String strSkinId = ((String) map.get("appkey"));
			DownloadInfo downloadInfo = DataCenter.getInstance()
					.getDownloadInfo(strSkinId);
			if (downloadInfo != null) {
				NotifyManager.getInstance()
						.notifyDownloadFinish(downloadInfo);
				downloadInfo.nStatus = 1;
				SkinEntity skinInfo = DataCenter.getInstance()
						.getSkinInfoById(strSkinId);
				if (skinInfo != null) {
					// Install status 3 goes back to 1 and 2 goes back to 0; any other value is
					// left as it is.
					if (skinInfo.nInstallStatus == 3) {
						skinInfo.nInstallStatus = 1;
					} else if (skinInfo.nInstallStatus == 2) {
						skinInfo.nInstallStatus = 0;
					}
				}
			}
		} else {
			String strSkinId = (String) map.get("appkey");
			// Used as is when there is no key, no skin entry or no skin name.
			String strErrorMsg = "下载失败，请稍后重试";
			if (strSkinId != null) {
				SkinEntity skinInfo = DataCenter.getInstance()
						.getSkinInfoById(strSkinId);
				// When the skin has a name, the message shows that name and the error description.
				if (skinInfo != null && skinInfo.strName != null) {
					strErrorMsg = new StringBuilder()
							.append(skinInfo.strName).append("下载失败:")
							.append(HttpUtil.getErrorDesc(nError)).toString();
				}
			}
			MessageBox.showToast(DownloadApkActivity.this, strErrorMsg);

			String strAppKey = ((String) map.get("appkey"));
			// Found through DataCenter's mListDownload here, where the cancel branch calls
			// DataCenter.getDownloadInfo. A key with no record still gets the toast but changes no
			// status.
			DownloadInfo dInfo = DataCenter.getInstance().mListDownload
					.getDownloadInfo(strAppKey);
			// Any failure other than a cancel sets DOWNLOAD_STATUS_FAILED.
			if (dInfo != null) {
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
			}
		}
	}

	@Override
	public void onSuccessCallBack(Map<String, Object> map) {
		Integer msgType = (Integer) map.get("tasktype");
		// Other task types are ignored.
		if (msgType == 23) {
			onSuccessDownloadApkFile(map);
		}
	}

	private void onSuccessDownloadApkFile(Map<String, Object> map) {
		String strPath = (String) map.get("path");
		if (TextUtils.isEmpty(strPath)) {
		}
	}

	@Override
	public void doCallBack(Map<String, Object> map) {

	}

}
