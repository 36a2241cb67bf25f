/*
 * Singleton that queues skin APK downloads in DataCenter's shared mListDownload. Both addTask
 * overloads and addTaskDirect only create or re-queue entries as WAITING, and no call path here
 * starts a transfer. schedule then starts the next entry through TaskUtil, and only when nothing
 * is running. The SkinEntity paths write new entries to the database when one is available and
 * notify NotifyManager, while the DownloadInfo path changes the list alone.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.ui.MessageBox;
import com.dradeza.cnbeta.NotifyManager;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.DownloadInfoList;
import com.dradeza.cnbeta.model.SkinEntity;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;
import com.dradeza.cnbeta.util.AppSettings;
import com.dradeza.cnbeta.util.TaskUtil;

import java.lang.ref.WeakReference;

/**
 * Queues skin APK downloads in the shared DataCenter list and database. Status values used here:
 * RUNNING, WAITING, WAITINGWIFI.
 */
public class ApkDownloader {
	
	public static final int ADDTASK_ERROR = -1;
	public static final int ADDTASK_EXIST = -2;
	public static final int ADDTASK_CONFIRM = -3;
	public static final int ADDTASK_NORMAL = 0;
	public static final int ADDTASK_WAITINGWIFI = 1;
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ApkDownloader apkDownloader = null;
	
	public static ApkDownloader getInstance()
	{
		if (apkDownloader == null)
			apkDownloader = new ApkDownloader();
		return apkDownloader;
	}
	
	private ApkDownloader() {
		
	};
	
	/**
	 * Returns ADDTASK_ERROR for null and ADDTASK_EXIST when the skin is already downloading or
	 * waiting. Otherwise the skin is queued as WAITING and ADDTASK_NORMAL is returned.
	 */
	public int addTask(SkinEntity skinEntity,ICallBack cb) {
		int nRet = ADDTASK_NORMAL;
		if (skinEntity == null) {
			nRet = ADDTASK_ERROR;
		} else {
			AppDBHelper db = DataCenter.getInstance().getDB();
			DownloadInfoList dList = DataCenter.getInstance().mListDownload;
		   
		    // Looks up by skin id, so each skin has at most one entry in the list.
		    DownloadInfo dInfo = dList.getDownloadInfo(skinEntity.strSkinId);
		    if(dInfo != null){
			   // 状态: 下载中或等待下载
			   if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING ||
					   dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING)
			   {
				  nRet = ADDTASK_EXIST; 
				  return nRet;
			   } else {
				  // Any other status is reset to WAITING and saved again, and the entry keeps its
				  // existing fields and callback.
				  dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
				  if (db != null){
					  db.addDownloadInfo(dInfo);
				  }
			   }
		     } else {
				   String strDownloadUrl = skinEntity.strDownloadUrl;
		
				   DownloadInfo newInfo = new DownloadInfo();
				   newInfo.strSkinId = skinEntity.strSkinId;
				   newInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
				   newInfo.strFileName = skinEntity.strName;
				   newInfo.nDownloadTime = System.currentTimeMillis();
				   newInfo.strFileUrl = strDownloadUrl; 
				   newInfo.strPkgName = skinEntity.strPkgName;
				   newInfo.nPkgVersionCode = skinEntity.nPkgVersionCode;
				   newInfo.strFileTitle = skinEntity.strName;
				   newInfo.bWiFiDownload = false;
				   // The callback is held weakly so a queued entry does not keep the caller alive,
				   // and schedule passes null if it has been collected.
				   newInfo.mCb = new WeakReference<ICallBack>(cb);
				   Context mainContext = DataCenter.getInstance().getApplicationContext();
				   newInfo.strLocalPath = AppSettings.getApkPath(mainContext);
				   // Added to the shared list first and then persisted if a database is available.
				   dList.addDownloadInfo(newInfo);
				   if(db != null) {
					  db.addDownloadInfo(newInfo);
				   }
				   if (newInfo.bWiFiDownload && NetInfo.isWifi() != true) {
						// 等待WiFi
						newInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;
						NotifyManager.getInstance().notifyDownloadAdded(newInfo);
						return ADDTASK_WAITINGWIFI;
				   } else {
						NotifyManager.getInstance().notifyDownloadAdded(newInfo);
				   }
			  }
		   }	
		return nRet;
	   }
	
	/**
	 * Does the same as addTask for a SkinEntity but returns nothing. A skin already running or
	 * waiting shows a toast, and a re-queued entry is not written to the database.
	 */
	public void addTaskDirect(SkinEntity skinEntity,ICallBack cb) {
		if (skinEntity != null) {
			Context mainContext = DataCenter.getInstance().getApplicationContext();
			AppDBHelper db = DataCenter.getInstance().getDB();
			DownloadInfoList dList = DataCenter.getInstance().mListDownload;
		
		    DownloadInfo dInfo = dList.getDownloadInfo(skinEntity.strSkinId);
		    if(dInfo != null){
			   if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING ||
					   dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING)
			   {
				  MessageBox.showToast(mainContext, "\u5df2\u7ecf\u5728\u4e0b\u8f7d\u961f\u5217\u4e2d");
				  return;
			   } else {
				  dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
			   }
		    } else {
			   String strDownloadUrl = skinEntity.strDownloadUrl;
	
			   DownloadInfo newInfo = new DownloadInfo();
			   newInfo.strSkinId = skinEntity.strSkinId;
			   newInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
			   newInfo.strFileName = skinEntity.strName;
			   newInfo.nDownloadTime = System.currentTimeMillis();
			   newInfo.strFileUrl = strDownloadUrl; 
			   newInfo.strPkgName = skinEntity.strPkgName;
			   newInfo.nPkgVersionCode = skinEntity.nPkgVersionCode;
			   newInfo.strFileTitle = skinEntity.strName;
			   newInfo.bWiFiDownload = false;
			   newInfo.mCb = new WeakReference<ICallBack>(cb);
			   newInfo.strLocalPath = AppSettings.getApkPath(mainContext);
			   dList.addDownloadInfo(newInfo);
			   if(db != null) {
				  db.addDownloadInfo(newInfo);
			   }
			   if (newInfo.bWiFiDownload && NetInfo.isWifi() != true) {
					newInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;
					NotifyManager.getInstance().notifyDownloadAdded(newInfo);
					return;
			   } else {
					NotifyManager.getInstance().notifyDownloadAdded(newInfo);
			   }
		  }
		}
	}
	
	/**
	 * Queues a prepared DownloadInfo by skin id. If none exists, dInfo itself is added. An entry
	 * that is RUNNING is set to WAITING and passed to addDownloadInfo again. Any other entry is
	 * only set to WAITING, and nothing is written to the database.
	 */
	public int addTask(DownloadInfo dInfo) {
		int nRet = ADDTASK_NORMAL;
		if (dInfo == null) {
			nRet = ADDTASK_ERROR;
		} else {
			DownloadInfoList dList = DataCenter.getInstance().mListDownload;
		
		    DownloadInfo downloadInfo = dList.getDownloadInfo(dInfo.strSkinId);
		    // A RUNNING entry is set back to WAITING and handed to addDownloadInfo again.
		    if(downloadInfo == null || downloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING)  {
		    	if (downloadInfo == null) {
		    		downloadInfo = dInfo;
		    	}
		    	downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
		    	dList.addDownloadInfo(downloadInfo);
		    } else {
		    	downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
		    }
		   }	
		return nRet;
	   }
	
	/**
	 * Starts at most one download per call, and only when none is running. An entry waiting for
	 * Wi-Fi (WAITINGWIFI) is not started.
	 */
	public void schedule() {
		DownloadInfoList dList = DataCenter.getInstance().mListDownload;
		int nRunningSize = dList.getRunningSize();
		if (nRunningSize == 0) {// 目前没有下载
			                    // 挂起下载完成了，wifi任务没有启动例外
			DownloadInfo dInfo = dList.getNextToDownloadInfo();
			if (dInfo != null && dInfo.nStatus != DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
				// An entry can have no callback, for example one queued through
				// addTask(DownloadInfo), so null is passed on then.
				if (dInfo.mCb != null) {
					TaskUtil.addDownloadTask(dInfo, dInfo.mCb.get(),
							dInfo.bContinue, dInfo.bSlienceDownload);
				} else {
					TaskUtil.addDownloadTask(dInfo, null,
							dInfo.bContinue, dInfo.bSlienceDownload);
				}
				// Once marked RUNNING, the entry makes the SkinEntity addTask calls report
				// ADDTASK_EXIST for this skin.
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
			}
		}
	}
}
