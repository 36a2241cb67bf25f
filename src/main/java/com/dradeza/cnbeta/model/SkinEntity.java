/*
 * A serializable, cloneable description of a theme skin package: its id, name, version, size, APK
 * path, download locations and an install status. The install status is one of the INSTALL_STATUS_
 * codes and starts as not installed. setInstallStatus asks SkinManager for the current status
 * using the package name and version code.
 */
package com.dradeza.cnbeta.model;

import android.content.Context;

import com.dradeza.cnbeta.theme.SkinManager;

import java.io.Serializable;

/**
 * 皮肤信息
 *
 */
public class SkinEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 6474508571637777077L;
	public final static int INSTALL_STATUS_UPDATEDOWNLOADED 		= 0; //已经下载了更新包
	public final static int INSTALL_STATUS_DOWNLOADED 				= 1; //已经下载
	public final static int INSTALL_STATUS_UNUPDATE	 				= 2; //没有更新
	public final static int INSTALL_STATUS_UNINSTALL	 			= 3; //未安装
	public final static int INSTALL_STATUS_INSTALLED				= 4; //已安装
	
	
	//皮肤ID
	public String strSkinId = "";
	
	//名称
	public String strName = "";
	
	//包名
	public String strPkgName = "";
	
	//皮肤颜色
	public int nSkinColor;
	
	//版本号
	public int nPkgVersionCode;
	
	//版本号显示字符串
	public String strVersion = "";
	
	//APK安装包路径
	public String strApkPath = "";
	
	//大小
	public long nSize;
	
	//安装状态
	public int nInstallStatus = INSTALL_STATUS_UNINSTALL;
	
	//下载地址
	public String strDownloadUrl = "";
	
	//下载存储路径
	public String strDownloadPath = "";

	@Override
	public SkinEntity clone() {
		SkinEntity o = null;
		try {
			o = (SkinEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			
		}
		return o;
	}
	
	public void setInstallStatus(Context context) {
		nInstallStatus = SkinManager.getAppInstallStatus(context, strPkgName, nPkgVersionCode);
	}
}
