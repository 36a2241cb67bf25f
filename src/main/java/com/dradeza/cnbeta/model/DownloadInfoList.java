/*
 * A list of download entries where every method except getSize and getListArrayData is
 * synchronized on the instance. addDownloadInfo puts new entries at the front and keeps them
 * unique by strSkinId. getRunningDownloadInfo and getNextToDownloadInfo return the first running
 * or waiting entry, and the count methods tally entries by status code. The lookups return the
 * first entry that matches a skin id, URL, local path or package name.
 */
package com.dradeza.cnbeta.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoList {
	//下载单元条目
	private List<DownloadInfo> listDownloadInfo;
	
	public DownloadInfoList() {
		listDownloadInfo = new ArrayList<DownloadInfo>();
	}
	
	public int getSize() {
		return listDownloadInfo.size();
	}
	
	//获取下载中的下载信息
	public synchronized DownloadInfo getRunningDownloadInfo() {
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				return dInfo;
			}
		}
		return null;
	}
	
	//获取下一个要下载的信息
	public synchronized DownloadInfo getNextToDownloadInfo() {
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING) {
				return dInfo;
			}
		}
		return null;
	}
	
	public synchronized int getFailedSize() {
		int nFailedNum = 0;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED) {
				nFailedNum++;
			}
		}
		return nFailedNum;
	}
	
	public synchronized int getWiFiDownloadSize() {
		int nWiFiDownload = 0;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
				nWiFiDownload++;
			}
		}
		return nWiFiDownload;	
	}
	
	public synchronized int getRunningSize() {
		int nRunning = 0;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				nRunning++;
			}
		}
		return nRunning;	
	}
	
	/**
	 * This count includes both waiting and waiting-for-WiFi entries, so it covers everything that
	 * getWiFiDownloadSize counts.
	 */
	public synchronized int getWaitingSize() {
		int nWaiting = 0;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI)) {
				nWaiting++;
			}
		}
		return nWaiting;	
	}

	public synchronized void clear() {
		listDownloadInfo.clear();
	}
	
	public synchronized DownloadInfo getAt(int i) {
		return listDownloadInfo.get(i);
	}
	
	/**
	 * A null id returns null, and entries with a null strSkinId never match. The comparison is
	 * exact and case-sensitive.
	 */
	public synchronized DownloadInfo getDownloadInfo(String strSkinId) {
		if (strSkinId == null)
			return null;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.strSkinId != null && dInfo.strSkinId.equals(strSkinId)) {
				return dInfo;
			}
		}
		return null;
	}
	
	public synchronized DownloadInfo getDownloadInfoByUrl(String strUrl) {
		if (strUrl == null)
			return null;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.strFileUrl != null && dInfo.strFileUrl.equals(strUrl)) {
				return dInfo;
			}
		}
		return null;
	}
	
	public synchronized DownloadInfo getDownloadInfoByPath(String strPath) {
		if (strPath == null)
			return null;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.strLocalPath != null && dInfo.strLocalPath.equals(strPath)) {
				return dInfo;
			}
		}
		return null;
	}
	
	/**
	 * Unlike the other lookups, this one ignores case and needs every entry's strPkgName to be
	 * non-null.
	 */
	public synchronized DownloadInfo getDownloadInfoByPkgName(String strPkgName) {
		if (strPkgName == null)
			return null;
		for (int i = 0; i < listDownloadInfo.size(); i++) {
			DownloadInfo dInfo = listDownloadInfo.get(i);
			if (dInfo != null && dInfo.strPkgName.equalsIgnoreCase(strPkgName)) {
				return dInfo;
			}
		}
		return null;
	}
	
	/**
	 * The entry is inserted at index 0 only when no entry has the same skin id, so the list runs
	 * newest first. A duplicate is dropped without notice.
	 */
	public synchronized void addDownloadInfo(DownloadInfo data) {
		if (data != null)
		{
			DownloadInfo dInfo = getDownloadInfo(data.strSkinId);
			if (dInfo == null)
				listDownloadInfo.add(0, data);
		}
	}
	
	public synchronized void updateDownloadInfo(DownloadInfo data) {
		if (data != null)
		{
			getDownloadInfo(data.strSkinId);
		}
	}
	
	/**
	 * Removes entries whose strSkinId equals the argument; a null argument does nothing.
	 */
	public synchronized void deleteDownloadInfo(String strSkinId) {
		if (strSkinId != null)
		{
			for (int i = 0; i < listDownloadInfo.size(); i++) {
				DownloadInfo dInfo = listDownloadInfo.get(i);
				if (dInfo != null && dInfo.strSkinId != null && dInfo.strSkinId.equals(strSkinId)) {
					listDownloadInfo.remove(i);
				}
			}
		}
	}
	
	/**
	 * Returns the backing ArrayList itself rather than a copy, so changes made through it do not
	 * take the instance lock.
	 */
	public ArrayList<DownloadInfo> getListArrayData(){
		return (ArrayList<DownloadInfo>)listDownloadInfo;
	}
	
	
}
