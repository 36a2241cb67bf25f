/*
 * Shows the list of skin themes and keeps it current. onCreate clears the saved current-skin name
 * when ApkHelper reports that skin as not installed, wires the download-list button, and binds the
 * adapter to the inherited mListView. Rows first come from the DataCenter cache. A GetSkinListTask
 * is queued only when that cache is empty, or when the user pulls to refresh. Task results return
 * through onSuccessCallBack, which routes them by their tasktype value. Theme changes and finished
 * downloads only redraw the existing rows.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.ApkHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.SkinListItemAdapter;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.SkinEntityList;
import com.dradeza.cnbeta.task.GetSkinListTask;
import com.dradeza.cnbeta.util.PrefUtil;

import java.util.Map;

/**
 * 页面：皮肤主题管理页面Activity
 */
public class SkinListActivity extends PageListActivity
{	
	/**
	 * Stays null until onCreate builds it, which is why initTheme checks it before redrawing.
	 */
	protected SkinListItemAdapter mAdapter = null;
	
	@Override
	protected void initTheme()
	{
		super.initTheme();
		
		if( mAdapter != null )
			mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_skin_list, "");	

		init( "皮肤主题" ); 
		
		// The activity itself receives this list's touch events. A layout without this id skips
		// the hookup instead of failing.
		final DragRefreshListView listView = (DragRefreshListView) this.findViewById(R.id.listview);
		if( listView != null )
			listView.setOnTouchListener( this );
		
		//判断使用的皮肤是否还可用
		String strUsedSkinName = PrefUtil.getPreferString( "sCurrentSkinTheme" );
		// An uninstalled saved skin is reset to the empty string, so the preference no longer
		// names a skin that is gone.
		if( !ApkHelper.isInstalled( this.getApplicationContext(), strUsedSkinName ) )
		{
			PrefUtil.setPreferString( "sCurrentSkinTheme", "" );
		}
		
		//打开下载列表页面
		Button btnDownloadList = (Button) this.findViewById(R.id.btnDownloadList);
		btnDownloadList.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
		    	startActivity( "DownloadListActivity" );
			}
		});
		
		//-----------列表初始化部分-----------

		mAdapter = new SkinListItemAdapter(this, this);
		mListView.setAdapter(mAdapter);//为ListView绑定Adapter
		
		//设置下拉刷新事件-重载列表头部
		mListView.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				mListView.reset();	
				
				//隐藏重试按钮
				LinearLayout clickLayout = (LinearLayout) findViewById(R.id.clickLayout);
				if( clickLayout != null )
				{
					clickLayout.setVisibility(View.GONE);
				}							
				
				//发送获取皮肤列表请求
				TaskManager.addTask( new GetSkinListTask(SkinListActivity.this, SkinListActivity.this), null );
			}
		});
		
		//-----------DataCenter中做缓存部分-----------	显示之前读取的缓存
		SkinEntityList listInfo = DataCenter.getInstance().mListSkin;
		// A null or empty cache triggers a fetch. Otherwise the cached rows show at once, and no
		// request is sent until the user pulls to refresh.
		if( listInfo == null || listInfo.size() == 0 )
		{
			TaskManager.addTask( new GetSkinListTask(SkinListActivity.this, SkinListActivity.this), null ); //发送获取皮肤列表请求
			
		}else{
			
			showListLayout( listInfo.size() );
			
			// Clearing first keeps rows from being doubled if the adapter already holds entries.
			mAdapter.clear();
			mAdapter.addSkinList(listInfo);
		}		
	}
	
	@Override
	public void onRefresh()
	{
		super.onRefresh();
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onFailedCallBack(Map<String, Object> mapData)
	{
		
	}
	
	public void onSuccessGetSkinListCallBack(Map<String, Object> mapData)
	{
		// A missing "list" entry leaves the current rows and the refresh header untouched.
		SkinEntityList listInfo = (SkinEntityList) mapData.get("list");
		if( listInfo != null )
		{
			showListLayout( listInfo.size() );
			
			// A fetch replaces the rows shown from the cache or an earlier fetch.
			mAdapter.clear();
			mAdapter.addSkinList(listInfo);
			
			mListView.onRefreshComplete();
		}
	}
	
	public void onSuccessDownloadSkinCallBack(Map<String, Object> mapData)
	{
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSuccessCallBack(final Map<String, Object> mapData) 
	{
		Integer msgType = (Integer)mapData.get("tasktype");
		// Expects an Integer under "tasktype". 22 goes to the list handler, 23 goes to the
		// download handler, and any other value is ignored.
		if( msgType.intValue() == 22 )
		{
			onSuccessGetSkinListCallBack( mapData );
		
		}else if( msgType.intValue() == 23 ){
			
			onSuccessDownloadSkinCallBack( mapData );	
		}
	}
}
