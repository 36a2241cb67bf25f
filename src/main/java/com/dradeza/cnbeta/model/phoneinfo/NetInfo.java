/*
 * Collects the phone's carrier name and its current connection kind from Android's
 * TelephonyManager and ConnectivityManager, using the application context that DataCenter holds.
 * getInstance returns one shared object and refreshes its public string fields on every call, so
 * callers should read those fields straight after calling it. The static helpers query
 * ConnectivityManager afresh each time and do not use those fields. The exceptions are isWifi,
 * which pairs isNetworkAvailable with the refreshed network type, and getCurrentWiFiName, which
 * builds on isWifi to choose between the Wi-Fi SSID and a fixed label.
 */
package com.dradeza.cnbeta.model.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dradeza.cnbeta.db.DataCenter;

public class NetInfo
{
	
	public String mstrMobileName;
	
	public String mstrNetworkName;

	public String mstrNetworkType;

	public String mstrNetworkDetail;
    
	/**
	 * Created eagerly; its fields stay null until getInstance runs initValue with a non-null
	 * context.
	 */
	private static NetInfo networkInfo = new NetInfo();
    
	/** 
	 * 获得唯一实例
     * @return NetInfo
     */
    public static NetInfo getInstance()
    {
    	// Refreshes on every call, so every holder of this one instance sees the newest values; if
    	// the context is null the fields keep whatever they held before.
    	networkInfo.initValue();
    	return networkInfo;
    }
    
    /** 
     * 默认构造函数
     */
    private NetInfo()
    {
    }
    
    /** 
     * 初始化自身的值
     */
    private void initValue()
    {
    	Context ctx = DataCenter.getInstance().getApplicationContext();
		if(ctx != null)
		{
    		TelephonyManager mTelephonyMgr = 
    			(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    		
    		// Carrier name as the telephony service reports it.
    		mstrMobileName = mTelephonyMgr.getNetworkOperatorName();
    		
    		initNetwork();
		}
    }
    
    /** 
     * 获得当前手机使用的网络信息
     */
    private void initNetwork()
    {
    	Context ctx = DataCenter.getInstance().getApplicationContext();
		if(ctx != null)
		{
    		TelephonyManager mTelephonyMgr = 
    			(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    		
    		ConnectivityManager connectivityManager =
    			(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    		
    		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    		// With no active connection all three network fields become empty strings.
    		if(activeNetInfo == null)
    		{
    			mstrNetworkName		= "";
    			mstrNetworkType		= "";
    			mstrNetworkDetail	= "";
    		}
    		else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
	    	{
	    		mstrNetworkName		= "WiFi";
	    		mstrNetworkType		= "WiFi";
	    		mstrNetworkDetail	= "WiFi";
	    	}
	    	else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
	    	{
	    		// The type field holds the radio family and the detail field the specific
	    		// technology; for example EDGE gives type "GPRS" and detail "EDGE", and any code
	    		// not listed below gives "Unknow" for both.
	    		mstrNetworkName = activeNetInfo.getTypeName();
	    		int nType = mTelephonyMgr.getNetworkType();
	    		if(nType == TelephonyManager.NETWORK_TYPE_CDMA)			// 4
	    		{
	    			mstrNetworkType		= "CDMA";
	    			mstrNetworkDetail	= "CDMA";
	    		}
	    		else if(nType == TelephonyManager.NETWORK_TYPE_EVDO_0)	// 5
	    		{
	    			mstrNetworkType		= "CDMA2000";
	    			mstrNetworkDetail	= "EVDO0";
	    		}
	    		else if(nType == TelephonyManager.NETWORK_TYPE_EVDO_A)	// 6
	    		{
	    			mstrNetworkType		= "CDMA2000";
	    			mstrNetworkDetail	= "EVDOA";
	    		}
	    		else if(nType == TelephonyManager.NETWORK_TYPE_1xRTT)	// 7
	    		{
	    			mstrNetworkType		= "CDMA2000";
	    			mstrNetworkDetail	= "1xRTT";
	    		}
	    		else if(nType == TelephonyManager.NETWORK_TYPE_GPRS)		// 1
	    		{
	    			mstrNetworkType		= "GPRS";
	    			mstrNetworkDetail	= "GPRS";
	    		}
	    		else if(nType == TelephonyManager.NETWORK_TYPE_EDGE)		// 2
	    		{
	    			mstrNetworkType		= "GPRS";
	    			mstrNetworkDetail	= "EDGE";
	    		}
	    		else if(nType == TelephonyManager.NETWORK_TYPE_UMTS)		// 3
	    		{
	    			mstrNetworkType		= "WCDMA";
	    			mstrNetworkDetail	= "UMTS";
	    		}
	    		else
	    		{
	    			mstrNetworkType		= "Unknow";
	    			mstrNetworkDetail	= "Unknow";
	    		}
	    	}
		}
    }
    
	/**
	 * True only when a context, a ConnectivityManager and an active network all exist and that
	 * network reports itself available.
	 */
	public static boolean isNetworkAvailable()
	{
		boolean bRet = false;
		Context ctx = DataCenter.getInstance().mApplicationContext;
		if(ctx != null)
		{
			ConnectivityManager cm = 
				(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null)
			{
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if(ni != null && ni.isAvailable())
				{
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
    
	/**
	 * Returns the active network's type name, or an empty string when the context, the manager or
	 * an available active network is missing.
	 */
	public static String getActiveNetworkType()
	{
		String strRet = "";
		Context ctx = DataCenter.getInstance().mApplicationContext;
		if(ctx == null)
		{
			strRet = "";
		}
		else
		{
			ConnectivityManager cm = 
				(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null)
			{
				strRet = "";
			}
			else
			{
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if(ni != null && ni.isAvailable())
				{
					strRet = ni.getTypeName();
				}
			}
		}
		
		return strRet;
	}
	

	/**
	 * Walks every network the manager lists, in array order, and returns the type name of the
	 * first available one, which need not be the active one; an empty string when none is
	 * available.
	 */
	public static String getNextAvailableNetwork()
	{
		String strRet = "";
		Context ctx = DataCenter.getInstance().mApplicationContext;
		if(ctx == null)
		{
			strRet = "";
		}
		else
		{
			ConnectivityManager cm = 
				(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null)
			{
				strRet = "";
			}
			else
			{
				NetworkInfo[] allNetwork = cm.getAllNetworkInfo();
				if(allNetwork == null)
				{
					strRet = "";
				}
				else
				{
					for(int i=0; i<allNetwork.length; i++)
					{
						NetworkInfo ni = allNetwork[i];
						if(ni != null && ni.isAvailable())
						{
							strRet = ni.getTypeName();
							break;
						}
					}
				}
			}
		}
		
		return strRet;
	}
	
	
	public static boolean isWifi()
	{
		boolean bRet = false;
		
		if(isNetworkAvailable())
		{
			// getInstance refreshes the fields here, so the type reflects the connection at this
			// moment and reads "WiFi" only for an active Wi-Fi network.
			String strNetworkType = getInstance().mstrNetworkType;
			if(strNetworkType != null)
			{
				if(strNetworkType.equalsIgnoreCase("WiFi"))
				{
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	
	/**
	 * Looks for a network whose type name equals the argument ignoring case and which is
	 * available; a null argument never matches, so the result is then false.
	 */
	public static boolean isNetworkAvailable(String strNetworkType)
	{
		boolean bRet = false;
		Context ctx = DataCenter.getInstance().mApplicationContext;
		if(ctx != null)
		{
			ConnectivityManager cm = 
				(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null)
			{
				NetworkInfo[] allNetwork = cm.getAllNetworkInfo();
				if(allNetwork != null)
				{
					for(int i=0; i<allNetwork.length; i++)
					{
						NetworkInfo ni = allNetwork[i];
						if(ni != null && 
								ni.getTypeName().equalsIgnoreCase(strNetworkType) &&
								ni.isAvailable())
						{
							bRet = true;
							break;
						}
					}
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Off Wi-Fi a fixed label is returned; on Wi-Fi the result is the SSID from the current
	 * connection info, or an empty string when the context, the Wi-Fi manager or its info is
	 * missing.
	 */
	public static String getCurrentWiFiName()
	{
		String strWiFiName = "";
		
		if(!isWifi())
		{
			strWiFiName = "GPRS网络";
		}
		else
		{
			Context ctx = DataCenter.getInstance().mApplicationContext;
			if(ctx != null)
			{
				WifiManager mWifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
				if(mWifiManager == null)
				{
					strWiFiName = "";
				}
				else
				{
					WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
					if(mWifiInfo == null)
					{
						strWiFiName = "";
					}
					else
					{
						strWiFiName = mWifiInfo.getSSID();
					}
				}
			}
		}
		
		return strWiFiName;
	}
}
