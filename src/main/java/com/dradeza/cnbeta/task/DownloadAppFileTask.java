/*
 * Runs one app file download and keeps its shared DownloadInfo record, the notification bar, the
 * download list screen and the database in step with it. setSkinId must run first to load the
 * record; doTask then starts the transfer, and the inherited download machinery calls back through
 * OnStartTask, OnBeginTask, OnNotifyProcess and finally OnFinishedTask or OnFailed. OnBeginTask
 * starts an UpdateThread that re-posts the progress notification from mRatio, which
 * OnNotifyProcess writes on the download side. process adds the task type and skin id to the
 * result map and settles its error code.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.DownloadFileTask;
import com.quararex.lib.util.MD5Helper;
import com.dradeza.cnbeta.NotifyManager;
import com.dradeza.cnbeta.activity.DownloadListActivity;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.SkinEntity;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * 基于DownloadFileTask的下载任务
 */

public class DownloadAppFileTask extends DownloadFileTask {
    /**
     * Result-map keys; process stores the skin id under the appkey key so the callback can tell
     * which download finished.
     */
    public static final String APK_DOWNLOAD_KEY_APPKEY = "appkey", APK_DOWNLOAD_KEY_TITLE = "title", APK_DOWNLOAD_KEY_BITMAP = "bitmap";

    protected String mStrSkinId = "", mStrTitle = "";
    /**
     * Downloaded byte count at the last database write, used to throttle writes in
     * OnNotifyProcess.
     */
    protected long mnCurrentFinishedSize = 0;
    protected SkinEntity mSkinInfo = null;
    protected int mnCurrentNotifyProcessPercent = 0;
    /**
     * Atomic because OnNotifyProcess writes it while UpdateThread reads it from its own thread.
     */
    protected AtomicInteger mRatio = new AtomicInteger(0);
    /**
     * Shared record from DataCenter's download list; null until setSkinId finds one, and most
     * callbacks do nothing while it is null.
     */
    protected DownloadInfo mDownloadInfo = null;
    protected UpdateThread mUpdateThread;

    // 每1.5秒刷新一次下载进度通知，直到任务结束
    final class UpdateThread extends Thread {

	@Override
	public void run() {
	    int nNowRatio = mRatio.get();
	    // OnNotifyProcess caps mRatio at 100, so the loop ends when mbShouldExit is true
	    // (OnFinishedTask sets it) or when the sleep is interrupted.
	    while (nNowRatio <= 100 && !mbShouldExit) {
		// Deleted downloads get no more progress notifications, but the loop keeps running.
		if (mDownloadInfo!=null&&mDownloadInfo.nStatus!=DownloadInfo.DOWNLOAD_STATUS_DELETE)
		{
	    	    NotifyManager.getInstance().notifyDownloadPercent(mDownloadInfo);
		}
		try {
		    sleep(1500);
		} catch (InterruptedException e) {
		    break;
		}
		nNowRatio = mRatio.get();
	    }
	}

    }

    public DownloadAppFileTask(Context context, ICallBack callback) {
	super(context, callback);
	// Task type 23 is copied into the result map under "tasktype" by process.
	mnTaskType = 23;
	Log.d("cnBetaReader", "==========Begin DownloadAppFileTask :" + this);
    }

    /**
     * isShouldExit reads mDownloadInfo.nStatus directly, so this must run before the task starts
     * and must find a record for the id.
     */
    public void setSkinId(String strSkinId, String strTitle) {
	mStrSkinId = strSkinId;
	mStrTitle = strTitle;
	mSkinInfo = DataCenter.getInstance().getSkinInfoById(mStrSkinId);
	mDownloadInfo = DataCenter.getInstance().mListDownload.getDownloadInfo(mStrSkinId);
    }

    @Override
    public boolean isShouldExit() {
	// The task also stops when the user has cancelled the record or a cancel is pending, not only
	// when the inherited flag is set.
	return mbShouldExit || mDownloadInfo.nStatus==DownloadInfo.DOWNLOAD_STATUS_CANCEL
		|| mDownloadInfo.nStatus==DownloadInfo.DOWNLOAD_STATUS_WAITINGCANCEL;
    }

    @Override
    public void cancelTask() {
	// OnFailed always calls cancelTask, so this guard keeps an already cancelled task from being
	// cancelled again.
	if (isCancelled() == false)
	    super.cancelTask();
    }

    @Override
    protected Map<String, Object> doTask(Object[] params) {
	if (null != mDownloadInfo)
	    NotifyManager.getInstance().notifyDownloadStart(mDownloadInfo);
	// 对文件进行另名处理
        mStrDownloadFileName = MD5Helper.getStringMD5(mStrUrl) + ".apk";
	mHttpRequest.setAttachedTask(this);
	// Checked before any network work: a cancelled task marks the record through OnFailed and
	// returns a map whose errcode is ERROR_SELF_CANCEL, which process then handles.
	if (isCancelled() || isShouldExit()) {
	    Map<String, Object> mapData = new HashMap<String, Object>();
	    mapData.put("existreason", 2);
	    mapData.put("errcode", HttpUtil.ERROR_SELF_CANCEL);
	    OnFailed(HttpUtil.ERROR_SELF_CANCEL);
	    return mapData;
	}
	return mHttpRequest.doGetFile(mContext, mStrUrl, mStrSavePath, mStrDownloadFileName, mbContinue);
    }

    /*
     * 在实际完成请求后，返回实际获取的文件大小
     * 
     * @param nRealFileSize 实际文件Size
     */
    @Override
    public void OnGetSize(long nRealFileSize) {
	super.OnGetSize(nRealFileSize);
	// A size already stored on the record wins; the real size only fills an unknown size (0).
	if (null != mDownloadInfo)
	    if (mDownloadInfo.nFileSize == 0) {
		mDownloadInfo.nFileSize = nRealFileSize;
	    }
    }

    /*
     * 文件已经存在，不需要下载
     * 
     * @param nTotalSize 下载文件的大小
     * 
     * @param strDownloadPath 下载文件的路径
     */
    @Override
    public void OnAlreadyDownload(long nTotalSize, String strDownloadPath) {
	// The record is marked fully downloaded and given the local path, but its status is left as it
	// was.
	if (null != mDownloadInfo) {
	    mDownloadInfo.nFileSize = nTotalSize;
	    mDownloadInfo.nFileDownloadedSize = nTotalSize;
	    mDownloadInfo.strLocalPath = strDownloadPath;

	    SkinEntity skinInfo = DataCenter.getInstance().getSkinInfoById(mStrSkinId);
	    if (null != skinInfo) {
		skinInfo.setInstallStatus(mContext);
	    }
	}
    }

    /*
     * 开始下载前的设置
     * 
     * @param strUrl 下载地址
     * 
     * @param strSavePath 文件存放的路径
     */
    @Override
    public void OnStartTask(String strUrl, String strSavePath) {
	// The list is refreshed both before and after the status change to RUNNING, and the
	// notification then shows the new state.
	if (null != mDownloadInfo) {
	    DownloadListActivity dAc = DownloadListActivity.getInstance();
	    if (dAc != null) {
		dAc.onAdapterChange();
	    }
	    if (mDownloadInfo.nFileSize == 0) {
		mDownloadInfo.nFileSize = mnTotalSize;
	    }
	    mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
	    if (dAc != null) {
		dAc.onAdapterChange();
	    }
	    NotifyManager.getInstance().notifyDownloadPercent(mDownloadInfo);
	}

    }

    /*
     * 开始下载时记录已下载的大小，并启动进度通知线程
     * 
     * @param nAlreadyDownloadSize 已经下载的大小
     * 
     * @param strSavePath Apk文件存放的路径
     */
    @Override
    public void OnBeginTask(String strTaskId, long nAlreadyDownloadSize, String strSavePath) {
	if (null != mDownloadInfo) {
	    // Gives the record a size from the inherited total when it has none, then stores the
	    // resume offset and saves the record before progress begins.
	    if (mDownloadInfo.nFileSize == 0) {
		mDownloadInfo.nFileSize = mnTotalSize;
	    }
	    mDownloadInfo.nFileDownloadedSize = nAlreadyDownloadSize;
	    AppDBHelper adb = DataCenter.getInstance().getDB();
	    if (null != adb) {
		adb.addDownloadInfo(mDownloadInfo);
	    }
	    NotifyManager.getInstance().notifyDownloadPercent(mDownloadInfo);
	    // One progress-notification thread per begin; it stops through mbShouldExit or an
	    // interrupt.
	    mUpdateThread = new UpdateThread();
	    mUpdateThread.start();
	}
    }

    /*
     * 当下载进度进行更新时进行通知
     * 
     * @param nFinishedSize 下载完成的大小
     */
    @Override
    public void OnNotifyProcess(long nFinishedSize) {
	if (null != mDownloadInfo) {
	    int nNowRatio;

	    // Percent is finished*100/total; for example 500,000 of 2,000,000 bytes gives 25. With no
	    // total yet it stays 0, and past the total it divides by the record's size and is then
	    // capped at 100.
	    if (mnTotalSize == 0)
		nNowRatio = 0;
	    else
		if (nFinishedSize > mnTotalSize)
		    nNowRatio = (int) ((nFinishedSize * 100) / mDownloadInfo.nFileSize);
		else
		    nNowRatio = (int) ((nFinishedSize * 100) / mnTotalSize);

	    if (nNowRatio > 100)
		nNowRatio = 100;

	    mRatio.set(nNowRatio);

	    // The record and list are only touched when progress has moved at least 4 points since the
	    // last refresh, for example 21 after 17.
	    if ((nNowRatio - mnCurrentPercent >= 4)) {
		if (null != mDownloadInfo) {
		    mDownloadInfo.nFileDownloadedSize = nFinishedSize;
		    DownloadListActivity dAc = DownloadListActivity.getInstance();
		    if (null != dAc)
			dAc.onAdapterChange();
		}
		mnCurrentPercent = nNowRatio;
	    }
	    // 100K更新一次数据库
	    if (nFinishedSize - mnCurrentFinishedSize > 102400) {
		AppDBHelper adb = DataCenter.getInstance().getDB();
		if (null != adb) {
		    adb.updateDownloadInfo(mStrSkinId, nFinishedSize);
		}
		mnCurrentFinishedSize = nFinishedSize;
	    }
	}
    }

    /*
     * 当下载成功完成后通知外部
     * 
     * @param strDownloadPath 下载文件的路径
     */
    @Override
    public void OnFinishedTask(String strDownloadPath) {
	super.OnFinishedTask(strDownloadPath);
	if (null != mDownloadInfo) {
	    // Set first so UpdateThread stops on its next pass, whether this ends in success or
	    // failure.
	    mbShouldExit = true;
	    if (null != mDownloadInfo) {
		// Fewer bytes received than the record expects counts as a network IO failure; for example
		// 4,800,000 of 5,000,000 goes to OnFailed(ERROR_NET_IO).
		if (mnTotalSize < mDownloadInfo.nFileSize) {
		    OnFailed(HttpUtil.ERROR_NET_IO);
		    return;
		}
		mDownloadInfo.nFileDownloadedSize = mDownloadInfo.nFileSize;
		mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FINISHED;
		mDownloadInfo.strLocalPath = strDownloadPath;
		NotifyManager.getInstance().notifyDownloadFinish(mDownloadInfo);
		DownloadListActivity dAc = DownloadListActivity.getInstance();
		if (null != dAc) {
		    dAc.onAdapterChange();
		}
		AppDBHelper adb = DataCenter.getInstance().getDB();
		if (null != adb) {
		    adb.updateDownloadInfo(mDownloadInfo);
		}
	    }
	    if (null != mSkinInfo) {
		// Lets the skin entry refresh its install state now that the file is on disk.
		mSkinInfo.setInstallStatus(mContext);
	    }
	}
    }

    /*
     * 在失败时进行通知
     * 
     * @param nErr 返回的错误码
     */
    @Override
    public void OnFailed(int nErr) {
	super.OnFailed(nErr);
	cancelTask();
	Log.d("cnBetaReader", "==========OnFailed :" + this);
	if (null != mDownloadInfo) {
	    // Status after an error: a self-cancel becomes CANCEL unless the record is being deleted
	    // or waiting for Wi-Fi, and ERROR_ALREADY_EXIST counts as FINISHED.
	    if (nErr == HttpUtil.ERROR_SELF_CANCEL) {
		if (mDownloadInfo.nStatus != DownloadInfo.DOWNLOAD_STATUS_DELETE && mDownloadInfo.nStatus != DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI)
		    mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_CANCEL;
	    } else
		if (nErr == HttpUtil.ERROR_ALREADY_EXIST) {
		    mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FINISHED;
		} else
		    if (nErr != HttpUtil.ERROR_SUCCESS && !NetInfo.isNetworkAvailable(mstrNetworkType)) {
			String strAvailableNetType = NetInfo.getNextAvailableNetwork();
			if (!TextUtils.isEmpty(strAvailableNetType) && !TextUtils.isEmpty(mstrNetworkType)) {
			    if (!mstrNetworkType.equalsIgnoreCase(strAvailableNetType)) {
				mDownloadInfo.bContinue = true;
				mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITING;
				return;
			    }
			}
			else
			    Log.d("cnBetaReader", "HasNetWork:false");
		    }
	    // A failure that came while running becomes FAILED, and a pending cancel becomes CANCEL;
	    // other statuses are kept.
	    if (mDownloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
		mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
	    } else
		if (mDownloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGCANCEL)
		    mDownloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_CANCEL;

	    NotifyManager.getInstance().notifyDownloadStatus(mDownloadInfo);
	    DownloadListActivity dAc = DownloadListActivity.getInstance();
	    if (null != dAc)
		dAc.onAdapterChange();

	    AppDBHelper adb = DataCenter.getInstance().getDB();
	    if (null != adb) {
		adb.updateDownloadInfo(mDownloadInfo);
	    }
	}

    }

    /*
     * 包装了返回信息，使得apk存放文件路径存放于此。
     * 
     * @param mapData 返回的原始数据
     */
    @Override
    protected Map<String, Object> process(Map<String, Object> mapData) {
	// A null map passes through as null.
	if (mapData == null)
	    return null;
	mapData.put("tasktype", mnTaskType);
	// 写入对应的SkinId
	mapData.put(DownloadAppFileTask.APK_DOWNLOAD_KEY_APPKEY, mStrSkinId);
	Integer errcode = (Integer) mapData.get("errcode");
	// With no error code the result is ERROR_UNKNOWN; a success or ERROR_ALREADY_EXIST without a
	// "path" entry becomes error 201. Otherwise the path is written back after setErr so the
	// caller gets it with the code.
	if (errcode == null) {
	    setErr(HttpUtil.ERROR_UNKNOWN, mapData);
	} else
	    if (errcode == HttpUtil.ERROR_SUCCESS || errcode == HttpUtil.ERROR_ALREADY_EXIST) {
		String strSavePath = (String) mapData.get("path");
		if (strSavePath == null)
		    setErr(201, mapData);
		else {
		    setErr(errcode, mapData);
		    mapData.put("path", strSavePath);
		}
	    } else
		setErr(errcode, mapData);
	// 反馈返回结果时，将文件存放路径传出去
	return mapData;
    }

}
