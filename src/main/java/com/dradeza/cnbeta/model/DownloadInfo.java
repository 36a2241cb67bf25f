/*
 * Mutable state of one download: source URL, local path, sizes, status code and option flags.
 * Status is one of the DOWNLOAD_STATUS_ codes and starts as waiting. getShowText uses the title,
 * or the file name when the title is null or empty, and getPercent derives progress from the two
 * size fields.
 */
package com.dradeza.cnbeta.model;

import android.text.TextUtils;

import com.quararex.lib.http.ICallBack;

import java.lang.ref.WeakReference;

/**
 * 下载信息实体
 *
 */
public class DownloadInfo {
    public static final int DOWNLOAD_STATUS_RUNNING        = 0;
    public static final int DOWNLOAD_STATUS_FINISHED        = 1;
    public static final int DOWNLOAD_STATUS_FAILED            = 2;
    public static final int DOWNLOAD_STATUS_WAITINGWIFI    = 3;
    public static final int DOWNLOAD_STATUS_CANCEL            = 4;
    public static final int DOWNLOAD_STATUS_WAITING        = 5;
    public static final int DOWNLOAD_STATUS_WAITINGCANCEL    = 6;
    public static final int DOWNLOAD_STATUS_DELETE            = 7;

    public int nCookie = 0;//创建Http请求后的返回cookie

    public String strSkinId = "";
    public String strFileName = "";//文件名
    public String strFileTitle = "";//标题
    public String strPkgName = "";//包名
    public String strFileUrl;// 文件地址
    public String strLocalPath;// 本地存放的地址
    public int nPkgVersionCode = 0;//版本号
    public long nFileSize = 0;// 文件大小
    public long nFileDownloadedSize = 0; //已下载文件大小
    public long nDownloadTime = 0; //下载时间
    public int nStatus = DOWNLOAD_STATUS_WAITING;//下载状态
    /**
     * The callback is held weakly so that it can be collected, which means get() may return null.
     */
    public WeakReference<ICallBack> mCb = null;
    
    //其他参数
    public boolean bWiFiDownload = false; //是WiFi下载
    public boolean bSlienceDownload = false; //静默下载
    public boolean bContinue = true; //是否断点续传
    
    public String getShowText(){
        String retureStr = strFileTitle;
        if(TextUtils.isEmpty(retureStr))
            retureStr = strFileName;
        return retureStr;
    }
    
    //返回百分比
    public int  getPercent(){
    	int nPercent = 0;
    	if (nFileSize == 0)
    		nPercent = 0;
    	else
    		nPercent = (int)(nFileDownloadedSize * 100 / nFileSize);
    	return nPercent;
    }

}
