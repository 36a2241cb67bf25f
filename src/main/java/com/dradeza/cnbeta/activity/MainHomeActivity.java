/*
 * Runs the home news tab as a paged, pull-to-refresh list. Every fetch builds a GetNewsListTask
 * carrying a page number and HTTP headers and queues it on TaskManager. Results come back through
 * onSuccessCallBack or onFailedCallBack, which route on the "tasktype" entry of the result map: 0
 * and 17 take the normal path, and 14 is the click-to-refresh path. The adapter, the list view,
 * the DataCenter singleton and several preferences are shared by the refresh, paging and
 * item-click code. Item clicks pick text-only or normal reading from preferences and Wi-Fi state
 * before opening NewDetailActivity.
 */
package com.dradeza.cnbeta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.TimeHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.NewsListItemAdapter;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;
import com.dradeza.cnbeta.tab.MultiActivityTab;
import com.dradeza.cnbeta.task.GetNewsListTask;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.MiscUtil;
import com.dradeza.cnbeta.util.PrefUtil;
import com.dradeza.cnbeta.util.TaskUtil;
import com.waps.AppConnect;

import java.util.Date;
import java.util.Map;

public class MainHomeActivity extends PageListActivity
{
	/**
	 * Replaced by refreshList each time it runs, so callbacks always fill whichever adapter is
	 * currently attached to the list.
	 */
	protected NewsListItemAdapter mAdapter = null;		//列表数据适配器

	@Override
	protected void onBtnRefresh()
	{
		super.onBtnRefresh();
		// Sends page 1 with the refresh flag set, so the page-1 success path skips the stale-cache
		// banner.
		sendGetNewsListRequest(1, true);
	}
	
	/**
	 * Rebuilds the list from scratch and wires paging listeners, then loads page 1 without the
	 * refresh flag. Called from onCreate and after a read-mode switch.
	 */
	public void refreshList()
	{
		mLoadingLayout.setVisibility(View.VISIBLE);
		mAdapter = new NewsListItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
				
			@Override
			public void onRefresh() {
				// Clearing the list state and the shared article list before refetching keeps page
				// 1 from being appended after stale rows.
				mListView.reset();
				DataCenter.getInstance().mListArticles.clear();
				findViewById(R.id.clickLayout).setVisibility(View.GONE);
				sendGetNewsListRequest(1, true);
			}
		});		
		mListView.setOnLoadMoreListener(new DragRefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(int nNextPage) {
				// The next page number comes from the list view's own paging state; the footer
				// spinner is shown while the request runs.
				sendGetNewsListRequest(nNextPage, false);
				showLoadingMoreLayout(true);
			}
		});
		mListView.setFastScrollEnabled(true);
		sendGetNewsListRequest(1, false);
	}
	
	/**
	 * Left empty because pull-to-refresh is handled by the listener installed in refreshList.
	 */
	@Override
	public void onRefresh()
	{
		
	}

	@Override
	protected void initTheme()
	{
		super.initTheme();
		SkinThemeUtil.setBackgroundColor(findViewById(R.id.refreshLayout), "R.color.main_background");
		SkinThemeUtil.setBackgroundColor(findViewById(R.id.hlineLayout), "R.color.listview_divider");
		SkinThemeUtil.setTextColor((TextView)findViewById(R.id.clickToRefreshTextView), "R.color.main_textcolor");
		SkinThemeUtil.setTextColor((TextView)findViewById(R.id.refreshingTextView), "R.color.main_textcolor");	
	}
	
	/**
	 * nMode 0 means the title list (bTitleNodeList true) and 1 means preview (false). An unset
	 * preference counts as title mode, so picking 0 on a fresh install only shows a toast. Any
	 * other nMode does nothing. A real switch writes the preference, then rebuilds the list.
	 */
	private void changeReadMode(int nMode)
	{
		Boolean bTitleListMode = PrefUtil.getPreferBoolean("bTitleNodeList");
		if(bTitleListMode == null)
			bTitleListMode = true;
				
		if(nMode == 0)
		{
			if(bTitleListMode == false)
			{
				MessageBox.showToast(getApplicationContext(), "正在切换为简约模式");
				PrefUtil.setPreferBoolean("bTitleNodeList", true);
				refreshList();
			}
			else 
			{
				MessageBox.showToast(getApplicationContext(), "当前已经是简约模式，无须切换");
			}
		}
		else if(nMode == 1)
		{
			if(bTitleListMode == true)
			{
				MessageBox.showToast(getApplicationContext(), "正在切换为预览模式");
				PrefUtil.setPreferBoolean("bTitleNodeList", false);
				refreshList();
			}
			else
			{
				MessageBox.showToast(getApplicationContext(), "当前已经是预览模式，无须切换");
			}
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_home, "");
		
		refreshList();
		Button btnOfflineDownload = (Button) findViewById(R.id.btnOfflineDownload);
		if(btnOfflineDownload != null)
		{
	         btnOfflineDownload.setOnClickListener(new View.OnClickListener(){	        			
	         			@Override
	             	 public void onClick(View v) 
	                 {
	             		 // Offline download starts only after the user confirms the dialog.
	             		 DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
	                 		
	             			@Override
	             			public void onClick(DialogInterface dialog, int which) 
	             			{
	                        	 TaskUtil.sendOfflineTask(getApplicationContext(), MainHomeActivity.this);
	                        	 MessageBox.showToast(getApplicationContext(), "开始离线下载");
	             			}
	             		 };

	             		 // The dialog is attached to the parent tab activity, so this cast assumes
	             		 // the activity is hosted inside MultiActivityTab.
	             		 MultiActivityTab parentActivity = (MultiActivityTab) getParent();
	                     new MessageBox(parentActivity).showDialog("提示", "确定要离线下载吗", confirmListener);
	                 }
	             });
		}
         
		Button btnListMode = (Button) findViewById(R.id.btnListMode);
		if(btnListMode != null)
		{
			btnListMode.setOnClickListener(new View.OnClickListener() {	        			
	         			@Override
	            public void onClick(View v) 
	            { 
	         			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
           		  	
	         			    public void onClick(DialogInterface dialog, int which) 
	         			    {
	         			    	// `which` is the index in arrayMode, so 0 is 简约模式 and 1 is 预览模式,
	         			    	// matching changeReadMode's nMode.
	         			    	changeReadMode(which);
	         			    }
	         		  };
	         		  
	         		 String[] arrayMode=new String[] { 
	         				 "简约模式", "预览模式"
	         		  };
	         				  
	         		  // The chooser also uses the parent activity as its window context.
	         		  new AlertDialog.Builder(getParent())
	         			.setItems(arrayMode, dialogClickListener)
	         			.create()
	         			.show();	               
	                 }
	          });
		}
		
		Button btnRecommend = (Button) findViewById(R.id.btnRecommend);
		if(btnRecommend != null)
		{
			btnRecommend.setOnClickListener(new View.OnClickListener() {	        			
	         			@Override
	            	 public void onClick(View v) 
	             	 { 
	            		 AppConnect.getInstance(MainHomeActivity.this).showOffers(MainHomeActivity.this);                  
	             	 }
	          });
		}
		
		// An unset preference counts as off; when on, the offline service is started by action
		// name, restricted to this app's package.
		Boolean bAutoOffline = PrefUtil.getPreferBoolean("bAutoOffline");
		if(bAutoOffline == null) bAutoOffline = false;
		if(bAutoOffline)
		{
			Intent serviceIntent = new Intent("com.dradeza.cnbeta.OfflineService").setPackage(getPackageName());
			startService(serviceIntent);
		}
		
		// Each of the three branches assigns true to mbOpenAd, so the check below passes and the
		// recommend button is made visible.
		String strOpenAd = MobclickAgent.getConfigParams(this, "openAd");
		if(!TextUtils.isEmpty(strOpenAd))
		{
			if(strOpenAd.equalsIgnoreCase("1"))
				DataCenter.getInstance().mbOpenAd = true;
			else
				DataCenter.getInstance().mbOpenAd = true;
		}
		else
		{
			DataCenter.getInstance().mbOpenAd = true;
		}
		
		if(DataCenter.getInstance().mbOpenAd == true)
			btnRecommend.setVisibility(View.VISIBLE);
		
		MiscUtil.showAdviewAd(this);
	}
	
	public void getUpdatePointsFailed(String strError) 
	{
	}
	
	/**
	 * Queues two page-1 requests. The first is typed 14, so its result hides the refresh banner
	 * before normal handling. The second is an ordinary refresh request. bRefresh here is not a
	 * local variable of this method.
	 */
	public void OnClick2RefreshNewsList(View view)
    {         	
		LinearLayout clickLayout = (LinearLayout) findViewById(R.id.clickLayout);
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	    clickLayout.setVisibility(View.GONE);
	    loadingLayout.setVisibility(View.VISIBLE);	
	    
	    GetNewsListTask task = new GetNewsListTask(getApplicationContext(), this);
		task.setPages(1);
		task.setRefresh(bRefresh);
		task.setTaskType(14);
	
		Bundle params = new Bundle();
		params.putString("pageID", String.valueOf(1));
		
		Bundle headerParams = new Bundle();
		headerParams.putString("User-Agent",  "Mozilla/5.0 AppleWebKit/533.1 (KHTML, like Gecko)");
		headerParams.putString("Accept",  "*/*");
		headerParams.putString("Referer", "http://www.cnbeta.com");
		headerParams.putString("Accept-Encoding", "gzip,deflate");
		task.setHeader(headerParams);
		
		TaskManager.addTask(task, params);
				
		sendGetNewsListRequest(1, true);
    }
		
	/**
	 * The page is set both on the task and as the "pageID" parameter. The success callback reads
	 * "page" and "refresh" from the result map to decide whether to clear the list and show the
	 * banner.
	 */
	private void sendGetNewsListRequest(int nPage, boolean bRefresh)
	{	
		GetNewsListTask task = new GetNewsListTask(getApplicationContext(), this);
		task.setPages(nPage);
		task.setRefresh(bRefresh);
	
		Bundle params = new Bundle();
		params.putString("pageID", String.valueOf(nPage));
		
		Bundle headerParams = new Bundle();
		headerParams.putString("User-Agent",  "Mozilla/5.0 AppleWebKit/533.1 (KHTML, like Gecko)");
		headerParams.putString("Accept",  "*/*");
		headerParams.putString("Referer", "http://www.cnbeta.com");
		headerParams.putString("Accept-Encoding", "gzip,deflate");
		task.setHeader(headerParams);
		
		TaskManager.addTask(task, params);
	}
	
	/**
	 * Both the load-more footer and the pull-to-refresh header are stopped, so neither spinner
	 * keeps running after a failure.
	 */
	public void onFailedGetNewsListCallBack(Map<String, Object> mapData)
	{
		mListView.stopLoadingMore();
		mListView.onRefreshComplete();
		MessageBox.showToast(this, "获取列表失败");
		showFailedLayout("获取列表失败");
	}
	
	/**
	 * Types 0 and 14 fail the same way; any other type, such as 17, is ignored here.
	 */
	@Override
	public void onFailedCallBack(Map<String, Object> mapData)
	{
		Integer msgType = (Integer) mapData.get("tasktype");
		if(msgType.intValue() == 0)
		{
			onFailedGetNewsListCallBack(mapData);
		}
		else   if(msgType.intValue() == 14)
		{
			onFailedGetNewsListCallBack(mapData);
		}
	}
	
	/**
	 * Shows the click-to-refresh banner only when a cache time is stored and it is at least 30
	 * minutes old. A stored value of 0 is treated as never cached.
	 */
	private void showClick2RefreshLayout()
	{		
		long lCacheTime = PrefUtil.getPreferLong("nNewsListCacheTime");
				
		if(lCacheTime !=0)
		{
			long nNow = System.currentTimeMillis();
			// At least 30 minutes (1,800,000 ms) since the last non-empty page-1 load.
			if(nNow - lCacheTime >= 30 * Const.Times.MINUTE)
			{				
				LinearLayout refreshLayout = (LinearLayout) findViewById(R.id.refreshLayout);
				if(refreshLayout != null)
				{
					refreshLayout.setVisibility(View.VISIBLE);
					LinearLayout clickLayout = (LinearLayout) findViewById(R.id.clickLayout);
					LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
				    clickLayout.setVisibility(View.VISIBLE);
				    loadingLayout.setVisibility(View.GONE);	
					
				    // Date fields are read with Date getters: the year needs +1900 and the month
				    // +1, and nothing is zero-padded. For example, 9 hours and 5 minutes prints as
				    // "9:5".
				    Date dTime = TimeHelper.intToDate(lCacheTime);
				    String strTime ="";
				    strTime = String.valueOf(dTime.getYear() + 1900);
				    strTime += "-" + (dTime.getMonth()+1);
				    strTime += "-" + dTime.getDate();
				    strTime += " " + dTime.getHours() + ":" + dTime.getMinutes();
				    
				    TextView lastRefreshTime = (TextView) findViewById(R.id.head_lastRefreshTextView);
				    lastRefreshTime.setText("上次更新时间：" + strTime);
				}				
			}			
		}
	}
		
	/**
	 * A null list returns early and leaves the refresh header untouched. A missing page counts as
	 * 1. Page 1 clears the adapter before appending, and only a non-empty page 1 updates the cache
	 * timestamp. The banner check runs before that update, so it compares against the previous
	 * load.
	 */
	public void onSuccessGetNewsListCallBack(Map<String, Object> mapData)
	{
		mListView.stopLoadingMore();
		ArticleEntityList listNews = (ArticleEntityList) mapData.get("list");
		if(listNews !=null)
		{		
			Integer nPage = (Integer) mapData.get("page");
			if(nPage == null) nPage = 1;
			showLoadingMoreLayout(false);
			
			showListLayout(listNews.size());
			
			if(nPage == 1)
			{
				mAdapter.clear();
				Boolean bRefresh = (Boolean) mapData.get("refresh");
				if(bRefresh == null) bRefresh = false;
				if(!bRefresh)
					showClick2RefreshLayout();
				
				if(listNews.size() > 0)
					PrefUtil.setPreferLong("nNewsListCacheTime", System.currentTimeMillis());
			}
			// Fewer than ten items marks this page as the last one. For example, page 3 returning
			// 7 articles calls setLastPage(3), which stops further load-more requests.
			if(listNews.size() == 0 || (listNews.size() < 10))
			{
				mListView.setLastPage(nPage);
			}
			
			mAdapter.addArticleList(listNews);					
			
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
		}		
	}
	
	/**
	 * Hides the banner, then handles the result like any other list load.
	 */
	public void onSuccessClick2GetNewsListCallBack(Map<String, Object> mapData)
	{
		findViewById(R.id.refreshLayout).setVisibility(View.GONE);
		onSuccessGetNewsListCallBack(mapData);
	}
	
	/**
	 * The "tasktype" entry must be present, because it is unboxed without a null check.
	 */
	@Override
	public void onSuccessCallBack(Map<String, Object> mapData) 
	{
		Integer msgType = (Integer) mapData.get("tasktype");
		if(msgType.intValue() == 0)
		{
			onSuccessGetNewsListCallBack(mapData);
		}
		else   if(msgType.intValue() == 14)
		{
			onSuccessClick2GetNewsListCallBack(mapData);
		}
		else if(msgType.intValue() == 17)
		{
			// A type-17 result fills the list like a normal load, then reports completion. The
			// reported count is the size of the returned list; when the list is null, the message
			// carries no count.
			onSuccessGetNewsListCallBack(mapData);
			ArticleEntityList listNews = (ArticleEntityList) mapData.get("list");				
			if(listNews == null)
				MessageBox.showToast(getApplicationContext(), "离线下载已经完成");
			else
				MessageBox.showToast(getApplicationContext(), listNews.size() + "个新闻离线下载已经完成");			
			
			MiscUtil.sendNotification(listNews == null ? "离线下载已经完成" : listNews.size() + "个新闻离线下载已经完成");
		}
	}
	
	/**
	 * Tapping the header scrolls back to the first row.
	 */
	public void onClickHeader(View view)
	{
		if(mListView != null)
			mListView.setSelection(0);
	}
	
	/**
	 * Passes the article's id, title, publish time, read count and comment count as extras;
	 * NewDetailActivity reads them by these keys.
	 */
	private void openNewDetailActivity(ArticleEntity lvInfo)
	{
		Intent intent = new Intent(this, NewDetailActivity.class);
	
		intent.putExtra("id", lvInfo.nId);
		intent.putExtra("title", lvInfo.strTitle);
		intent.putExtra("publishtime", lvInfo.strPublishDate);
		intent.putExtra("readtimes", lvInfo.nReadTimes);
		intent.putExtra("commentscount", lvInfo.nCommentsTimes);
		
		this.startActivity(intent);
	}

	/**
	 * nShowImageType 0 may prompt the user. Off Wi-Fi it prompts only while bFullText has never
	 * been set; on Wi-Fi it prompts only when bFullText is true. In either prompt, confirm flips
	 * bFullText, cancel opens unchanged, and neutral switches to type 3. Types 1 and 2 force
	 * text-only on and off, and type 3 follows Wi-Fi. Other values open without changing anything.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// the first row of the list is the header
		int nIndex = position - 1;
		// Besides the header row, positions past the adapter's last item (such as a footer row)
		// are ignored.
		if(nIndex < 0 || nIndex > mAdapter.getCount() -1) return;
						
		final ArticleEntity lvInfo = mAdapter.getItem(nIndex);
		if(lvInfo == null) return;
		
		int nValue = PrefUtil.getPreferInt("nShowImageType");
		if(nValue == 0)
		{
			if(NetInfo.isWifi() == false)
			{
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
               	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						PrefUtil.setPreferBoolean("bFullText", true);
						openNewDetailActivity(lvInfo);
					}
				};
		        
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
	            	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						openNewDetailActivity(lvInfo);
					}
				};
				
				DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
	        		  
	      			 public void onClick(DialogInterface dialog, int which) 
	      			 {
	      				PrefUtil.setPreferInt("nShowImageType", 3);
	      				openNewDetailActivity(lvInfo);
	      			 }
	      		  };
	      		  
				// A null value means the user has never chosen, and that is the only case that
				// prompts off Wi-Fi.
				Boolean bFullText = PrefUtil.getPreferBoolean("bFullText");
				if(bFullText == null)
				{
					MessageBox msgBox = new MessageBox((MultiActivityTab)getParent());
					msgBox.setNeutralText("自动处理");
					msgBox.showDialog("提示", "您当前的网络不是WIFI，是否切换为纯文本模式进行阅读以便节省流量。\n您也可以在\"更多\"-\"阅读设置\"页面中的\"纯文字模式阅读\"进行设置",
							confirmListener, cancelListener, neutralListener);
					return;
				}
				else
				{
					openNewDetailActivity(lvInfo);
					return;
				}
			}
			else if(NetInfo.isWifi())
			{
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
	               	
 				  @Override
 				  public void onClick(DialogInterface dialog, int which) 
 				  {
 					PrefUtil.setPreferBoolean("bFullText", false);
 					openNewDetailActivity(lvInfo);
 				  }	
 				};
 		      
 				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
 	            	
 				  @Override
 				  public void onClick(DialogInterface dialog, int which) 
 				  {
 					openNewDetailActivity(lvInfo);
 				  }	
 				};
 				
 				DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
 	        		  
      				public void onClick(DialogInterface dialog, int which) 
      				{  
      					PrefUtil.setPreferInt("nShowImageType", 3);
      					openNewDetailActivity(lvInfo);
      				}
      		 	};
 	    		  
 				Boolean bFullText = PrefUtil.getPreferBoolean("bFullText");
 				// An unset preference counts as false, so on Wi-Fi the prompt appears only after
 				// text-only mode was turned on.
 				if(bFullText == null) bFullText = false;
 				if(bFullText)
 				{
 					MessageBox msgBox = new MessageBox((MultiActivityTab)getParent());
 					msgBox.setNeutralText("自动处理");
 					msgBox.showDialog("提示", "您当前的网络已经是WIFI，是否从纯文本模式切换为正常阅读模式。\n您也可以在\"更多\"-\"阅读设置\"页面中的\"纯文字模式阅读\"进行设置",
 							confirmListener, cancelListener, neutralListener);
 					return;
 				}	
 				else
 				{
 					openNewDetailActivity(lvInfo);
 					return;
 				}				
			}
		}
		else if(nValue == 1)
		{
			PrefUtil.setPreferBoolean("bFullText", true);
		}
		else if(nValue == 2)
		{
			PrefUtil.setPreferBoolean("bFullText", false);
		}
		else if(nValue == 3)
		{
			// Type 3 is the automatic mode the neutral button selects: normal reading on Wi-Fi,
			// text-only otherwise.
			if(NetInfo.isWifi())
				PrefUtil.setPreferBoolean("bFullText", false);
			else
				PrefUtil.setPreferBoolean("bFullText", true);
		}
		
		openNewDetailActivity(lvInfo);
	}
}
