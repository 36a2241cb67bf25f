/*
 * Shows download progress and results in the status bar. One shared Notification, posted under
 * GLOBAL_NOTIFY_ID, is built lazily and rewritten on each added, started, progress and status
 * event. With no other downloads waiting it shows a custom progress layout; otherwise it shows a
 * one-line summary that counts the waiting tasks. Each finished download gets its own notification
 * under its cookie, and the shared one is cancelled once nothing is waiting or running. The
 * singleton takes its context from DataCenter when the class is first loaded; without one, every
 * public method returns early.
 */
package com.dradeza.cnbeta;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.activity.DownloadListActivity;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.DownloadInfoList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NotifyManager{
    /**
     * Fixed id of the shared notification and also the request code of its PendingIntent. A
     * download cookie equal to this value would post over the shared notification.
     */
    public static final int GLOBAL_NOTIFY_ID = 19809;

    protected NotificationManager mNotificationManager = null;
    protected Map<Integer,Notification> mMapNotification = new HashMap<Integer,Notification>();
    protected PendingIntent mContentIntent = null;
    /**
     * Created on first use by createUpdateNotification, then reused and changed by each notify
     * method.
     */
    protected Notification mNotification = null;
    protected Context mContext = null;

    /**
     * Built when the class loads, so DataCenter's application context must already be set.
     * Otherwise mContext and mNotificationManager stay null for the life of the process.
     */
    private static NotifyManager notifyManager = new NotifyManager();
    public static NotifyManager getInstance(){
        return notifyManager;
    }
    private NotifyManager(){
        mContext = DataCenter.getInstance().mApplicationContext;
        if(mContext != null){
            // mNotificationManager is set only here, and only with a non-null context. Methods
            // that return early on a null mContext can therefore use it without another check.
            mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Removes a per-download notification, such as one posted by notifyDownloadFinish under that
     * cookie. Does nothing if no context was available.
     */
    public void cancelNotify(int nCookie){
        if(null != mNotificationManager){
            mNotificationManager.cancel(nCookie);
            mMapNotification.remove(nCookie);
        }
    }
    
    public void cancelGlobalNotify(){
        if(null != mNotificationManager){
            mNotificationManager.cancel(GLOBAL_NOTIFY_ID);
        }
    }
    
    /**
     * Fills the custom layout's title, percent text and a 0–100 bar. For example, 42 percent sets
     * the bar to 42 of 100 and the text to "42%".
     */
    private void setDownloadProcessView(Notification updateNotification,DownloadInfo dInfo){
        if(mContext == null || dInfo == null)
            return;
        String strShowText = dInfo.getShowText();
        int nPercent = dInfo.getPercent();
        updateNotification.contentView.setTextViewText(R.id.rc_progress_text, nPercent +"%");
        updateNotification.contentView.setTextViewText(R.id.rc_title, strShowText);
        updateNotification.contentView.setProgressBar(R.id.rc_progress_bar, 100, nPercent, false);
        updateNotification.contentView.setTextViewText(R.id.rc_progress_text, nPercent +"%");
    }
    
    // hint for FAILED, CANCEL, WAITINGWIFI; cleared for RUNNING
    private void setDownloadStatusView(Notification updateNotification,DownloadInfo dInfo){
        if(mContext == null || dInfo == null)
            return;
        // Any other status, such as WAITING, leaves the hint view untouched.
        if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED)
            updateNotification.contentView.setTextViewText(R.id.rc_progress_hint_text, Const.Download.HINT_FAILED);
        else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL)
            updateNotification.contentView.setTextViewText(R.id.rc_progress_hint_text, Const.Download.HINT_CANCEL);
        else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI)
            updateNotification.contentView.setTextViewText(R.id.rc_progress_hint_text, Const.Download.HINT_WAIT_WIFI);
        else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING)
            updateNotification.contentView.setTextViewText(R.id.rc_progress_hint_text, "");
    }
    
    
    private void setSingleTaskNotifyView(DownloadInfo dInfo,String strTicket){
        if(mContext == null || dInfo == null)
            return;
        // A fresh RemoteViews is needed because setLatestEventInfo, used on the multi-task path,
        // replaces contentView with its own layout. Reusing the old view would lose the progress
        // bar.
        mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.lib_notification);
        setDownloadProcessView(mNotification, dInfo);
        setDownloadStatusView(mNotification, dInfo);
        // Calls passing "" keep the previous tickerText.
        if(!MiscHelper.isEmpty(strTicket))
            mNotification.tickerText = strTicket;
    }
    
    // suffix for WAITING, CANCEL, WAITINGWIFI, FAILED
    private void setMultiTaskNotifyView(DownloadInfo dInfo,int nWaitingSize){
        if(mContext == null || dInfo == null)
            return;
        String strShowText = dInfo.getShowText();
        if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING)
            strShowText += " 开始下载";
        else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL)
            strShowText += " 已被手工取消";
        else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI)
            strShowText += " 等待WIFI下载";
        else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED)
            strShowText +=" 下载失败";
        // For example, with 2 tasks waiting and a failed download, the title ends in " 下载失败" and
        // the text says 2 other tasks are waiting.
        mNotification.setLatestEventInfo(mContext, strShowText, "其他" +nWaitingSize+"个任务等待下载中，点击查看", mContentIntent);
    }
    
    
    /**
     * Requires a non-null mContext, which every caller checks first. The fixed request code with
     * FLAG_UPDATE_CURRENT means later calls refresh one PendingIntent that opens
     * DownloadListActivity.
     */
    private void createUpdateNotification(){
        mNotification = new Notification();
        mNotification.icon = android.R.drawable.stat_sys_download_done;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.lib_notification);
        Intent intent = new Intent(mContext, DownloadListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContentIntent = PendingIntent.getActivity(mContext,GLOBAL_NOTIFY_ID,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = mContentIntent;
    }
    
    public void notifyDownloadAdded(DownloadInfo dInfo){
        if(mContext == null)
            return;
        if(mNotification == null){
            createUpdateNotification();
        }
        // A download waiting for Wi-Fi posts nothing here, though the notification object has
        // already been created above.
        if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI)
            return;
        DownloadInfoList listDownload = DataCenter.getInstance().mListDownload;
        // With nothing running, the added task is shown alone with a ticker. Otherwise the summary
        // describes the running download rather than the added one, plus the waiting count.
        if(listDownload.getRunningSize() == 0)
            setSingleTaskNotifyView(dInfo, "开始下载"+dInfo.getShowText());
        else{
            DownloadInfo rInfo = listDownload.getRunningDownloadInfo();
            setMultiTaskNotifyView(rInfo, listDownload.getWaitingSize());
        }
        mNotificationManager.notify(GLOBAL_NOTIFY_ID, mNotification);
    }
    
    public void notifyDownloadStart(DownloadInfo dInfo){
        if(mContext == null)
            return;
        if(mNotification == null){
            createUpdateNotification();
        }
        DownloadInfoList listDownload = DataCenter.getInstance().mListDownload;
        int nWaitingSize = listDownload.getWaitingSize();
        if( nWaitingSize > 0){
            mNotification.tickerText = "开始下载"+dInfo.getShowText();
            mNotification.setLatestEventInfo(mContext, dInfo.getShowText()+"开始下载", "其他" +nWaitingSize+"个任务等待下载中，点击查看", mContentIntent);
        }
        else
            setSingleTaskNotifyView(dInfo,"开始下载"+dInfo.getShowText());
        // Cancelling before notifying posts the notification as a new entry rather than updating
        // the existing one.
        mNotificationManager.cancel(GLOBAL_NOTIFY_ID);
        mNotificationManager.notify(GLOBAL_NOTIFY_ID, mNotification);
    }

    public void notifyDownloadPercent(DownloadInfo dInfo){
        // DELETE events are ignored, so a removed download does not reappear in the notification.
        if(dInfo== null || mContext == null || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_DELETE)
            return;
        if(mNotification== null){
            createUpdateNotification();
        }
        DownloadInfoList listDownload = DataCenter.getInstance().mListDownload;
        int nWaitingSize = listDownload.getWaitingSize();
        if( nWaitingSize > 0){
            int nPercent = dInfo.getPercent();
            mNotification.setLatestEventInfo(mContext, dInfo.getShowText()+"正在下载 " + nPercent +"%", "其他" +nWaitingSize+"个任务等待下载中，点击查看", mContentIntent);
        }
        else{
            // This branch shows the running download, not dInfo. If that lookup returns null,
            // setSingleTaskNotifyView returns early and the previous content is posted again.
            DownloadInfo rInfo = listDownload.getRunningDownloadInfo();
            setSingleTaskNotifyView(rInfo,"");
        }
        mNotificationManager.notify(GLOBAL_NOTIFY_ID, mNotification);
    }
    public void notifyDownloadStatus(DownloadInfo dInfo){
        if(dInfo== null || mContext == null || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_DELETE)
            return;
        if(mNotification== null){
            createUpdateNotification();
        }
        DownloadInfoList listDownload = DataCenter.getInstance().mListDownload;
        int nWaitingSize = listDownload.getWaitingSize();
        if( nWaitingSize == 0)
            setSingleTaskNotifyView(dInfo,"");
        else {
            // A download moving to Wi-Fi wait is taken off the count. With one waiting, the count
            // drops to 0 and the single-task view is shown instead of a summary of 0 other tasks.
            if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI){
                nWaitingSize--;
                if(nWaitingSize == 0){
                    setSingleTaskNotifyView(dInfo,"");
                    mNotificationManager.notify(GLOBAL_NOTIFY_ID, mNotification);
                    return;
                }
            }
            setMultiTaskNotifyView(dInfo, nWaitingSize);
        }
        mNotificationManager.notify(GLOBAL_NOTIFY_ID, mNotification);
    }
    
    public void notifyDownloadFinish(DownloadInfo dInfo){
        if(dInfo== null || mContext == null || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_DELETE)
            return;
        // A separate notification per download, under its cookie, so it remains after the shared
        // one is cancelled.
        Notification dNotification = new Notification();
        dNotification.icon = android.R.drawable.stat_sys_download_done;
        dNotification.defaults = Notification.DEFAULT_SOUND;
        dNotification.flags = Notification.FLAG_AUTO_CANCEL;
        File downloadFile = new File(dInfo.strLocalPath);
        Uri uri = Uri.fromFile(downloadFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type marks the file as an Android package, so tapping offers to install it.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent updatePendingIntent = PendingIntent.getActivity(mContext, 0,
            intent, 0);
        // With an empty show text, no event info is set before posting.
        if(false == MiscHelper.isEmpty(dInfo.getShowText()))
            dNotification.setLatestEventInfo(mContext, dInfo.getShowText(), "下载完成，点击安装", updatePendingIntent);
        mNotificationManager.notify(dInfo.nCookie, dNotification);
        DownloadInfoList listDownload = DataCenter.getInstance().mListDownload;
        // The shared notification is removed only when no download is waiting or running.
        if(listDownload.getWaitingSize() == 0 && listDownload.getRunningSize() == 0){
            cancelGlobalNotify();
        }
        else
            Log.d(Const.Tag, "not to cancel notify");
    }

}
