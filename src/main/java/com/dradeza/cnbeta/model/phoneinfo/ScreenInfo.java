/*
 * Caches the default display's size in one lazily created object. getInstance builds it on the
 * first call and reads the display through the given context; later calls return the same object
 * and ignore their argument. initValue is public so the values can be read again. If the context,
 * window manager or display is missing, it returns early and the fields keep their previous
 * values, zero at first. The size is kept twice, once from Display and once from DisplayMetrics,
 * and each pair is formatted as width x height, for example "480x800".
 */
package com.dradeza.cnbeta.model.phoneinfo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenInfo
{
	
	public Integer nHorizontalSize = 0;
	public Integer nVerticalSize = 0;
	public Integer nColorBits = 0;
	private Integer nWidthPixels = 0;
	private Integer nHeightPixels = 0;
	
	private static ScreenInfo screenInfo = null;
	
	/** 
	 * 默认构造函数
     */
    private ScreenInfo()
    {
    }
    
    /** 
     * 获得唯一实例
     * @param appContext 应用上下文
     * @return ScreenInfo
     */
    public static ScreenInfo getInstance(Context appContext)
    {
    	if(screenInfo == null)
    	{
    		screenInfo = new ScreenInfo();
    		screenInfo.initValue(appContext);
    	}
    	return screenInfo;
    }
    
    /** 
     * 初始化自身的值
     */
    public void initValue(Context appContext)
    {
    	if(appContext == null)
    	{
    		return;
    	}
    	WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
    	if(wm == null)
    	{
    		return;
    	}
    	Display display = wm.getDefaultDisplay();
    	if(display == null)
    	{
    		return;
    	}
    	
    	nHorizontalSize = display.getWidth();
    	nVerticalSize	= display.getHeight();
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	nWidthPixels = dm.widthPixels;
    	nHeightPixels = dm.heightPixels;
    }
    
    public String getSizeString()
    {
    	return nHorizontalSize+"x"+nVerticalSize;
    }
    
    public String getMetricsString()
    {
    	return nWidthPixels+"x"+nHeightPixels;
    }
    
    public int getMetricsWidth()
    {
    	return nWidthPixels.intValue();
    }
    
    public int getMetricsHeight()
    {
    	return nHeightPixels.intValue();
    }
}
