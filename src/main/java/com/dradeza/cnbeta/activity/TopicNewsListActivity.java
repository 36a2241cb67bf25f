/*
 * Shows the articles of one topic, named by the "id" and "title" intent extras, and finishes at
 * once if the extras or the id are missing. Pages are requested through TaskUtil: the first load
 * and pull-to-refresh ask for page 1, and load-more asks for the list's next page. Results return
 * through onSuccessCallBack and onFailedCallBack keyed by tasktype. Page 1 replaces the rows and
 * records a load time, and a short page marks the end of paging. Tapping a row sets the bFullText
 * preference from nShowImageType and the network, sometimes through a dialog, before opening
 * NewDetailActivity.
 */
package com.dradeza.cnbeta.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.MiscHelper;
import com.quararex.lib.util.TimeHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.NewsListItemAdapter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;
import com.dradeza.cnbeta.tab.MultiActivityTab;
import com.dradeza.cnbeta.util.PrefUtil;
import com.dradeza.cnbeta.util.TaskUtil;

import java.util.Date;
import java.util.Map;

/**
 * 页面：专题文章列表Activity
 */
public class TopicNewsListActivity extends PageListActivity
{			
	/**
	 * Sent with every page request; an empty value makes onCreate finish the activity.
	 */
	protected String  mStrCatId;
	/**
	 * Only used to build the title bar text.
	 */
	protected String  mStrCatName;
	protected NewsListItemAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_topicnews_list, "");	
		
		Bundle b = getIntent().getExtras();
		// Returning right after finish keeps the list setup below from running without a topic.
		if (b == null) {
			this.finish();
			return;
		}

		mStrCatId  = b.getString("id");
		mStrCatName = b.getString("title");
		if( MiscHelper.isEmpty( mStrCatId ) )
		{
			this.finish();
			return;
		}
		
		init( "专题：" + mStrCatName );
		
		//-----------列表初始化部分-----------

		mAdapter = new NewsListItemAdapter(this);
		mListView.setAdapter(mAdapter);//为ListView绑定Adapter
				
		//设置下拉刷新事件-重载列表头部
		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				mListView.reset();	
				
				//隐藏重试按钮
				LinearLayout clickLayout = (LinearLayout)findViewById(R.id.clickLayout);
				clickLayout.setVisibility(View.GONE);
				
				// The true flag marks this as a pull-to-refresh. The success handler reads a
				// "refresh" entry so that such loads skip the stale-data banner.
				sendGetTopicNewsListRequest( 1, true );
			}
		});
		//设置加载更多事件-重载列表底部
		mListView.setOnLoadMoreListener(new DragRefreshListView.OnLoadMoreListener(){
			public void onLoadMore(int nNextPage) {
				// The page number comes from the list itself, so paging state lives in mListView,
				// not in this activity.
				sendGetTopicNewsListRequest( nNextPage, false );			
				
				//显示加载更多的提示信息
				showLoadingMoreLayout(true);
			}
		});
				
		// The first load passes refresh false, so a successful page 1 may show the last-update
		// banner.
		sendGetTopicNewsListRequest( 1, false );
	}
	
	//发送获取专题文章列表请求
	private void sendGetTopicNewsListRequest( int nPage, boolean bRefresh )
	{
		TaskUtil.sendGetTopicNewsListRequest( getApplicationContext(), this, nPage, bRefresh, mStrCatId );
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    // Each MobclickAgent.onResume here is matched by the MobclickAgent.onPause call in
	    // onPause.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	public void onFailedGetNewsListCallBack(Map<String, Object> mapData)
	{
		// Both loading indicators are stopped so the user can retry. Rows already shown are kept.
		mListView.stopLoadingMore();
		
		mListView.onRefreshComplete();	
		MessageBox.showToast( this, "获取列表失败" );				

        TextView tv = (TextView) findViewById( R.id.loading_text );
        tv.setText( "获取列表失败" );	
	}
	
	@Override
	public void onFailedCallBack(Map<String, Object> mapData)
	{
		Integer msgType = (Integer)mapData.get( "tasktype" );
		// Task types 18 (the topic list) and 14 are both handled as a list failure. Failures of
		// other types are ignored.
		if( msgType.intValue() == 18 ){
			
			onFailedGetNewsListCallBack( mapData );
			
		}else if( msgType.intValue() == 14 ){
			
			onFailedGetNewsListCallBack( mapData );
		}
	}
	
	private void showClick2RefreshLayout()
	{
		// The same key is written when a non-empty page 1 arrives, so this reads the time of the
		// last such load.
		long lCacheTime = PrefUtil.getPreferLong( "nNewsListCacheTime" );
		// 0 means no first page has ever been stored. Otherwise the banner appears once the stored
		// time is at least 30 minutes (1,800,000 ms) old.
		if( lCacheTime != 0 && ( (System.currentTimeMillis() - lCacheTime ) >= 30 * Const.Times.MINUTE) ){
			
			LinearLayout refreshLayout = (LinearLayout)findViewById(R.id.refreshLayout);
			if( refreshLayout != null )
			{
				refreshLayout.setVisibility(View.VISIBLE);
				
				LinearLayout clickLayout = (LinearLayout) findViewById(R.id.clickLayout);
				LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
				clickLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				
				// Builds the text without zero padding, for example hour 9 and minute 5 give
				// "9:5".
				Date dTime = TimeHelper.intToDate( lCacheTime );
				
				@SuppressWarnings("deprecation")
				String strTime = String.valueOf( dTime.getYear()+1900 );
				strTime += "-" + ( dTime.getMonth() + 1 ) + "-" + dTime.getDate();
				
				strTime += " " + 
						dTime.getHours() + 
						":" + 
						dTime.getMinutes();
				TextView lastRefreshTime = ((TextView)findViewById(R.id.head_lastRefreshTextView));
				lastRefreshTime.setText( "上次更新时间：" + strTime );
			}
        }
	}
	
	public void onSuccessGetTopicNewsListCallBack(Map<String, Object> mapData)
	{
		mListView.stopLoadingMore();
		
		ArticleEntityList listInfo = (ArticleEntityList) mapData.get("list");
		if( listInfo != null )
		{
			// A missing page number is treated as the first page.
			Integer nPage = (Integer) mapData.get("page");
            if (nPage == null)
                nPage = 1;
        	showLoadingMoreLayout(false);
			showListLayout( listInfo.size() );
			
			if( nPage == 1 )//第一页的数据先清空再显示
			{
				mAdapter.clear();		
				
				//记录列表第一页加载成功的时间
				if( listInfo.size() > 0 )
				{
					PrefUtil.setPreferLong( "nNewsListCacheTime", System.currentTimeMillis() );		 
				}
			}
			
			// For example, page 3 returning 7 rows calls setLastPage(3). Exactly 10 rows leaves
			// paging open, and an empty next page then marks that page as last.
			if( listInfo.size() == 0 || listInfo.size() < 10 )
			{//不满10条记录即视为最后一页
				mListView.setLastPage( nPage );
			}
			mAdapter.addArticleList(listInfo);  	
			
			// Both completion calls run whichever gesture started the load, so neither indicator
			// is left spinning.
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
			
			if( nPage == 1 )
			{
				Boolean bRefresh = (Boolean) mapData.get("refresh");
				if( bRefresh == null )
					bRefresh = false;
				
				if( !bRefresh )
				{//非下拉刷新成功才显示此区域
					showClick2RefreshLayout();
				}
			}
		}
	}
	
	@Override
	public void onSuccessCallBack(Map<String, Object> mapData) 
	{
		Integer msgType = (Integer)mapData.get( "tasktype" );
		// Only tasktype 18 results are applied. Other successful tasks are ignored here.
		if( msgType.intValue() == 18 )
		{
			onSuccessGetTopicNewsListCallBack( mapData );
		}
	}
	
	//-----------列表的点击操作-----------
	private void openNewDetailActivity( ArticleEntity lvInfo )
	{
		// Called directly or from a dialog button, after bFullText has been set, or left
		// unchanged, for this tap.
		Intent intent = new Intent(this, NewDetailActivity.class);
		
		//把点击的条目的信息传递给下一个Activity
    	intent.putExtra("id", lvInfo.nId);
    	intent.putExtra("title", lvInfo.strTitle);
    	intent.putExtra("publishtime", lvInfo.strPublishDate);
    	intent.putExtra("readtimes", lvInfo.nReadTimes);
    	intent.putExtra("commentscount", lvInfo.nCommentsTimes);
		
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The do/while(false) lets break exit early. Paths that show a dialog break so the final
		// open is skipped, and the dialog buttons open the article instead.
		do
		{						
			// Position 0 is not an adapter row, so position 1 maps to item 0. Negative or
			// past-the-end indexes do nothing.
			int nIndex = position - 1;
			if( nIndex < 0 ||
				nIndex > mAdapter.getCount() - 1 )
			{					
				break;
			}			
			final ArticleEntity lvInfo = mAdapter.getItem( nIndex );
			if( lvInfo == null )
			{
				break;
			}
			
			//根据设置判断是否使用纯文本模式
			int nValue = PrefUtil.getPreferInt( "nShowImageType" );
			// Any value other than 0 to 3 skips every branch and opens the article with bFullText
			// as it was.
			if( nValue == 0 )
			{//每次都询问
				// Off wifi, confirm turns text-only mode on and cancel keeps the current setting.
				// The neutral button stores mode 3 so later taps decide automatically, but it
				// leaves bFullText unchanged for this open.
				if( !NetInfo.isWifi() )
				{
					DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PrefUtil.setPreferBoolean( "bFullText", true );
															
							openNewDetailActivity( lvInfo );
						}
					};
					
					DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openNewDetailActivity( lvInfo );
						}
					};
					
					DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PrefUtil.setPreferInt( "nShowImageType", 3 ); //全局设置，智能模式
							
							openNewDetailActivity( lvInfo );
						}
					};

					// Requires this activity to be hosted in a MultiActivityTab, as
					// TabHomeActivity does, because the dialog is built on the parent.
					MessageBox msgBox = new MessageBox( (MultiActivityTab)this.getParent() );
					msgBox.setNeutralText( "自动处理" );
					msgBox.showDialog("提示", "您当前的网络不是WIFI，是否切换为纯文本模式进行阅读以便节省流量。\n您也可以在\"更多\"-\"阅读设置\"页面中的\"纯文字模式阅读\"进行设置", confirmListener, cancelListener, neutralListener );
					break;
				}
					
				// Reached only on wifi, since the branch above always breaks. Here confirm turns
				// text-only mode off.
				if( NetInfo.isWifi() )
				{
					DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PrefUtil.setPreferBoolean( "bFullText", false );		

							openNewDetailActivity( lvInfo );
						}
					};
					
					DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openNewDetailActivity( lvInfo );
						}
					};
					
					DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PrefUtil.setPreferInt( "nShowImageType", 3 ); //全局设置，智能模式
							
							openNewDetailActivity( lvInfo );
						}
					};
					
					MessageBox msgBox = new MessageBox( (MultiActivityTab)this.getParent() );
					msgBox.setNeutralText( "自动处理" );
					msgBox.showDialog("提示", "您当前的网络已经是WIFI，是否从纯文本模式切换为正常阅读模式。\n您也可以在\"更多\"-\"阅读设置\"页面中的\"纯文字模式阅读\"进行设置", confirmListener, cancelListener, neutralListener );
					break;
				}
				
			}else if( nValue == 1 ){//用户选择纯文字模式
				PrefUtil.setPreferBoolean( "bFullText", true );
				
			}else if( nValue == 2 ){//用户选择全部显示模式
				PrefUtil.setPreferBoolean( "bFullText", false );
				
			}else if( nValue == 3 ){//智能模式
				// Decided again on every tap from the current network, so the mode follows wifi
				// changes.
				if( NetInfo.isWifi() )
				{
					PrefUtil.setPreferBoolean( "bFullText", false );
				}else{
					PrefUtil.setPreferBoolean( "bFullText", true );
				}
			}

			// Reached for modes 1 to 3 and for unknown values. Mode 0 always leaves through a
			// dialog break.
			openNewDetailActivity( lvInfo );
			
		}while(false);
	}
}
