/*
 * Ties the ServiceManager's work to this service's life: it starts when the service is created and
 * stops when it is destroyed. Binding is not offered, so onBind returns null.
 */
package com.dradeza.cnbeta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 自动离线下载服务：运行期间由ServiceManager定时获取最新新闻列表
 */
public class OfflineService extends Service
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ServiceManager.startService(getApplicationContext());
	}

	@Override
	public void onDestroy()
	{
		ServiceManager.stopService(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
