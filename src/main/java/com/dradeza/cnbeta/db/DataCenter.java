/*
 * Holds app-wide shared state in one lazily created instance: the database helper, skin theme,
 * article, skin and download lists, a points count and an ad flag. getInstance() builds the
 * instance and its article and skin lists. init(Context) must then be called to open the database,
 * create the theme and load the download list; until then those fields stay null.
 */
package com.dradeza.cnbeta.db;

import android.content.Context;

import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.DownloadInfoList;
import com.dradeza.cnbeta.model.SkinEntity;
import com.dradeza.cnbeta.model.SkinEntityList;
import com.dradeza.cnbeta.theme.SkinTheme;

public class DataCenter {

	public static final String SINA_CONSUMER_KEY		= "YOUR_SINA_CONSUMER_KEY";
	public static final String SINA_CONSUMER_SECRET		= "YOUR_SINA_CONSUMER_SECRET";
	
	public static final String QQ_CONSUMER_KEY			= "YOUR_QQ_CONSUMER_KEY";
	public static final String QQ_CONSUMER_SECRET		= "YOUR_QQ_CONSUMER_SECRET";

	
	private static DataCenter dataCenter = null;	
	
	// member;
	public Context mApplicationContext	= null;
	
	public AppDBHelper		mDB			= null;

	public int				mnPoints	= 0;
	public boolean			mbOpenAd	= false;
	
	public SkinTheme		mSkinTheme		= null;
	public ArticleEntityList mListArticles	= null;
	public SkinEntityList	mListSkin		= null;
	public DownloadInfoList	mListDownload	= null;
	
	private DataCenter() {
	}
	
	public static DataCenter getInstance() {
		// The first call builds the instance and its two lists; later calls return that same
		// object.
		if (dataCenter == null) {
			dataCenter = new DataCenter();
			dataCenter.init();
		}
		
		return dataCenter;
	}

	public AppDBHelper getDB() {
		return mDB;
	}	

	private void init() {
		mListArticles  = new ArticleEntityList();
		mListSkin  = new SkinEntityList();
	}

	public void init(Context appCtx) {
		// A null context leaves the database, theme and download list unset.
		if (appCtx == null)
			return;
		
		this.mApplicationContext = appCtx;

		mDB = new AppDBHelper(mApplicationContext);
		mSkinTheme = new SkinTheme(mApplicationContext);
		
		mListDownload  = mDB.getAllDownloadList();
		if (mListDownload == null) {
			mListDownload  = mDB.getAllDownloadList();
		}
	}
	
	public void close() {
		// The check skips closing when init(Context) never ran or the helper is already closed.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}
	
	public ArticleEntityList getArticleList()
	{
		return this.mListArticles;
	}
	
	public int getPoint()
	{
		return this.mnPoints;
	}
	
	public SkinTheme getTheme()
	{
		return this.mSkinTheme;
	}
	
	public DownloadInfo getDownloadInfo(String strSkinId){
		// This needs init(Context) first, because mListDownload stays null until that loads it.
		return getInstance().mListDownload.getDownloadInfo(strSkinId);
	}
	
	public SkinEntity getSkinInfoById(String strSkinId){
		return getInstance().mListSkin.getSkinById(strSkinId);
	}
	
	public SkinEntity getSkinInfoByName(String strSkinName){
		return getInstance().mListSkin.getSkinByName(strSkinName);
	}
}
