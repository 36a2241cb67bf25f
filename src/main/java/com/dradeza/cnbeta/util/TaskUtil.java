/*
 * Builds and queues network tasks through TaskManager. Each sender creates a task bound to the
 * caller's callback, attaches the shared request headers and any form parameters, then hands it
 * off, and results come back through the ICallBack. Downloads also keep their state in the
 * DownloadInfo record, whose cookie identifies the queued task for resuming and cancelling.
 */
package com.dradeza.cnbeta.util;

import android.content.Context;
import android.os.Bundle;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.task.BaseAsyncTask;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.CommentEntity;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.task.AgainstCommentTask;
import com.dradeza.cnbeta.task.DownloadAppFileTask;
import com.dradeza.cnbeta.task.GetCommentsListTask;
import com.dradeza.cnbeta.task.GetGoodCommentsListTask;
import com.dradeza.cnbeta.task.GetHotCommentsListTask;
import com.dradeza.cnbeta.task.GetNewsContentTask;
import com.dradeza.cnbeta.task.GetOfflineNewsListTask;
import com.dradeza.cnbeta.task.GetTop10NewsListTask;
import com.dradeza.cnbeta.task.GetTopicNewsListTask;
import com.dradeza.cnbeta.task.SupportCommentTask;

import java.io.File;

public class TaskUtil {	
	
		/**
		 * Resets the status to RUNNING before queueing. When bContinue is set, the task already held
		 * under nCookie is resumed; a cookie of 0 means none was registered yet, so a new task is
		 * added. Otherwise resume is turned off and a new cookie replaces the old one. bSilence
		 * only marks a Wi-Fi download, and only on resume.
		 */
		public static void addDownloadTask(DownloadInfo dInfo, ICallBack cb,
			boolean bContinue, boolean bSilence) {
		if (dInfo == null)
			return;
		dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
		DownloadAppFileTask downloadTask = new DownloadAppFileTask(DataCenter
				.getInstance().getApplicationContext(), cb);
		downloadTask.setUrl(dInfo.strFileUrl);
		// A local path without .apk is used as the save directory itself. A path containing .apk
		// is treated as a file, so its parent directory is used: a path ending in /apps/x.apk
		// saves into /apps.
		if (dInfo.strLocalPath.lastIndexOf(".apk") == -1) {
			downloadTask.setSavePath(dInfo.strLocalPath);
		} else {
			File localFile = new File(dInfo.strLocalPath);
			downloadTask.setSavePath(localFile.getParent());
		}
		downloadTask.setSkinId(dInfo.strSkinId, dInfo.strFileTitle);
		if (bContinue) {
			if (dInfo.nCookie != 0) {
				if (bSilence)
					dInfo.bWiFiDownload = true;
				// Resuming keeps the same cookie, so dInfo.nCookie needs no update here.
				TaskManager.continueTask(dInfo.nCookie, downloadTask, null,
						false);
			} else {
				dInfo.nCookie = TaskManager.addTask(downloadTask, null, false);
			}
		} else {
			downloadTask.setContinue(false);
			dInfo.nCookie = TaskManager.addTask(downloadTask, null, false);
		}

	}
	
	/**
	 * The status becomes WAITINGCANCEL while a live task exists under the cookie, and CANCEL when
	 * none is found. The record is written to the DB either way when a DB is available.
	 */
	public static void cancelTask(DownloadInfo dInfo)
	{
		if(dInfo == null)
			return;
		dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGCANCEL;
		BaseAsyncTask httpAsync = TaskManager.getInstance().getTask(dInfo.nCookie);
		if(httpAsync != null)
		{
			httpAsync.cancelTask();
		}else{
			dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_CANCEL;
		}
		AppDBHelper db = DataCenter.getInstance().getDB();
		if(db != null)
			db.addDownloadInfo(dInfo);
	}

	/**
	 * Builds a fresh Bundle on every call, so callers may add or override entries without
	 * affecting other requests, as the comment votes do with Referer.
	 */
	public static Bundle getHeaderParams(){
		Bundle headerParams = new Bundle();
		headerParams.putString("User-Agent", "Mozilla/5.0 AppleWebKit/533.1 (KHTML, like Gecko)");
		headerParams.putString("Accept", "*/*");
		headerParams.putString("Referer", "http://www.cnbeta.com");
		headerParams.putString("Accept-Encoding", "gzip,deflate");
		return headerParams;
	}
	
	/**
	 * Asks for the first page with refresh forced. The page goes both onto the task and out as the
	 * pageID parameter.
	 */
	public static void sendOfflineTask(Context context, ICallBack cb){
		GetOfflineNewsListTask offlineTask = new GetOfflineNewsListTask(context,cb);		
		offlineTask.setPages(1);
		offlineTask.setRefresh(true);
		Bundle params = new Bundle();
		params.putString("pageID", "1");
		Bundle headerParams =getHeaderParams();
		offlineTask.setHeader(headerParams);
		TaskManager.addTask(offlineTask,params);
	}
	
	/**
	 * The article id goes out as the sid form parameter, and no refresh flag is set.
	 */
	public static void sendGetNewsContentRequest(Context context, ICallBack cb,int nArticleId)
	{
		GetNewsContentTask getContentTask = new GetNewsContentTask(context,cb);
		Bundle headerParams =getHeaderParams();
		getContentTask.setHeader(headerParams);	
		Bundle params = new Bundle();
		params.putString("sid", String.valueOf(nArticleId));		
		TaskManager.addTask(getContentTask,params);
	}
	
	/**
	 * Unlike the paged lists, the task gets a full URL built from the article id and no form
	 * parameters (null). bDescend is passed through to the task.
	 */
	public static void sendGetCommentListRequest(Context context, ICallBack cb, boolean bForceRefresh, int nArticleId, String strArticleTitle, boolean bDescend)
	{
		GetCommentsListTask getCommentTask = new GetCommentsListTask(context,cb);
		getCommentTask.setRefresh(bForceRefresh);
		getCommentTask.setUrl("http://www.cnbeta.com/comment/normal/" + nArticleId + ".html");
		getCommentTask.setArticleId(nArticleId);
		getCommentTask.setArticleTitle(strArticleTitle);
		getCommentTask.setDescend(bDescend);

		Bundle headerParams =getHeaderParams();
		getCommentTask.setHeader(headerParams);
		TaskManager.addTask(getCommentTask,null);
	}
	
	/**
	 * nPage goes both to the task and, as a string, to pageID, so page 3 sends pageID=3.
	 */
	public static void sendGetGoodCommentsRequest(Context context, ICallBack cb, int nPage, boolean bRefresh)	
	{
		GetGoodCommentsListTask getGoodCommentsTask = new GetGoodCommentsListTask(context,cb);
		getGoodCommentsTask.setPages(nPage);
		getGoodCommentsTask.setRefresh(bRefresh);
		Bundle params = new Bundle();
		params.putString("pageID", String.valueOf(nPage));
		Bundle headerParams =getHeaderParams();
		getGoodCommentsTask.setHeader(headerParams);
		TaskManager.addTask(getGoodCommentsTask,params);
	}	
	
	/**
	 * The same as the good-comments request, plus a topicid parameter taken from strCatId.
	 */
	public static void sendGetTopicNewsListRequest(Context context, ICallBack cb, int nPage, boolean bRefresh,String strCatId)
	{
		GetTopicNewsListTask getTopicNewsTask = new GetTopicNewsListTask(context,cb);
		getTopicNewsTask.setPages(nPage);
		getTopicNewsTask.setRefresh(bRefresh);
		Bundle params = new Bundle();
		params.putString("pageID", String.valueOf(nPage));
		params.putString("topicid", strCatId);
		Bundle headerParams =getHeaderParams();
		getTopicNewsTask.setHeader(headerParams);
		TaskManager.addTask(getTopicNewsTask,params);
	}	
	
	/**
	 * Sends no parameters, so only the refresh flag and the headers apply.
	 */
	public static void getTop10News(Context context, ICallBack cb, boolean bRefresh){
		GetTop10NewsListTask top10Task = new GetTop10NewsListTask(context,cb);
		top10Task.setRefresh(bRefresh);
		Bundle headerParams =getHeaderParams();
		top10Task.setHeader(headerParams);
		TaskManager.addTask(top10Task,null);
	}	
	
	/**
	 * tid carries the comment id and against is set to 1. Referer is replaced with the article
	 * page path built from nArticleId, so 123 gives articles/123.htm.
	 */
	public static void againstComment(Context context, ICallBack cb, CommentEntity commentInfo)
	{
		AgainstCommentTask againstCommentTask = new AgainstCommentTask(context,cb);
		againstCommentTask.setCommentId(commentInfo.strId);
		Bundle headerParams =getHeaderParams();
		headerParams.putString("Referer","http://www.cnbeta.com/articles/" + commentInfo.nArticleId + ".htm");
		againstCommentTask.setHeader(headerParams);
		
		Bundle params = new Bundle();
		params.putString("tid",commentInfo.strId);
		params.putString("against","1");
		
		TaskManager.addTask(againstCommentTask,params);
	}
	
	/**
	 * Mirrors againstComment, sending support=1 instead of against=1.
	 */
	public static void supportComment(Context context, ICallBack cb, CommentEntity commentInfo)
	{
		SupportCommentTask supportCommentTask = new SupportCommentTask(context,cb);
		supportCommentTask.setCommentId(commentInfo.strId);
		Bundle headerParams =getHeaderParams();
		headerParams.putString("Referer","http://www.cnbeta.com/articles/" + commentInfo.nArticleId + ".htm");
		supportCommentTask.setHeader(headerParams);
		
		Bundle params = new Bundle();
		params.putString("tid",commentInfo.strId);
		params.putString("support","1");
		
		TaskManager.addTask(supportCommentTask,params);
	}
	
	/**
	 * Like sendGetCommentListRequest, but with the hot-comment URL and no ordering flag.
	 */
	public static void sendGetHotCommentListRequest(Context context, ICallBack cb, boolean bForceRefresh, int nArticleId, String strArticleTitle)
	{
		GetHotCommentsListTask getHotCommentTask = new GetHotCommentsListTask(context,cb);
		getHotCommentTask.setRefresh(bForceRefresh);
		getHotCommentTask.setUrl("http://www.cnbeta.com/comment/g_content/" + nArticleId + ".html");
		getHotCommentTask.setArticleId(nArticleId);
		getHotCommentTask.setArticleTitle(strArticleTitle);
		Bundle headerParams =getHeaderParams();
		getHotCommentTask.setHeader(headerParams);
		TaskManager.addTask(getHotCommentTask,null);
	}
}
