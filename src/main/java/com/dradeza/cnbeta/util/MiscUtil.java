/*
 * Shared UI helpers: dp and px conversion by display density, gating of the mini ad, HTML tag
 * stripping, cached image loading, sizing a list to its content, wiring the back button and title,
 * relative time labels and notifications. Most helpers take the application context from
 * DataCenter instead of a parameter. When no context is held they quietly do nothing or return 0.
 * The ad and notification paths also read preferences and network state, so their results depend
 * on app-wide state rather than on their arguments alone.
 */
package com.dradeza.cnbeta.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quararex.lib.util.TimeHelper;
import com.quararex.lib.util.ImageDownloader;
import com.dradeza.cnbeta.CnBetaApplication;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.MainActivity;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.phoneinfo.NetInfo;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.waps.MiniAdView;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateFormatUtils;

public class MiscUtil {
	/**
	 * Casts the application context, which throws ClassCastException if the application object is
	 * of another class.
	 */
	public static CnBetaApplication getApp(Context context){

		return (CnBetaApplication) context.getApplicationContext();

	}
	
	/**
	 * Rounds to the nearest pixel: 10dp at density 1.5 gives 10*1.5+0.5 = 15.5, which truncates to
	 * 15. Returns 0 when no application context is held yet.
	 */
	public static int dp2px(float dipValue)
{

Context context = DataCenter.getInstance().getApplicationContext();
if(context == null)
	return 0;
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
}

/**
 * The inverse of dp2px, with the same rounding: 15px at density 1.5 gives 10+0.5 = 10.5, which
 * truncates to 10.
 */
public static int px2dp(float pxValue)
{
Context context = DataCenter.getInstance().getApplicationContext();
if(context == null)
	return 0;
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
}

/**
 * Ads show only while the points count held by DataCenter is below 30: 29 shows them and 30 hides
 * them.
 */
public static boolean shouldShowAd()
{
	return DataCenter.getInstance().mnPoints < 30;
}

/**
 * 显示迷你广告共通
 *
 */
public static void showMiniAd(Activity ac)
{
    if(ac != null)
    {
    	//调用广告接口显示广告
    	LinearLayout miniLayout = (LinearLayout) ac.findViewById(R.id.adLayout);

    	// A null result counts as false.
    	Boolean bCloseAdInMobile = PrefUtil.getPreferBoolean("bOpenAdInMobile");
    	
    	if(bCloseAdInMobile == null)
    		bCloseAdInMobile = false;
    	
    	// The ad layout is hidden when that preference is set and the device is not on Wi-Fi, or
    	// when shouldShowAd says no.
    	if((bCloseAdInMobile && !NetInfo.isWifi()) || !shouldShowAd())
    	{
    		if (miniLayout != null) {
    			miniLayout.setVisibility(View.GONE);
    		}
    		return;
    	}
    		
    	if (miniLayout != null) {
    		new MiniAdView(ac, miniLayout).DisplayAd(10);
    	}
    } 
}

public static void showAdviewAd(Activity ac)
{
	
}

/**
 * Null gives an empty string. Order matters: tags of the form <p ...> and <br> turn into CRLF
 * before the last pattern deletes every remaining tag, or the breaks would be lost. For example,
 * "a<br/>b<b>c</b>" becomes "a\r\nbc". A bare <p> with no attributes does not match the first
 * pattern, so it is simply removed.
 */
public static String stripHtml(String content) {  /* 去掉HTML标签 */
	if(content == null)
		content = "";
    
    // replace <p> with new line      
	content = Pattern.compile("<p .*?>").matcher(content).replaceAll("\r\n");      
    // replace <br> with new line      
	content = Pattern.compile("<br\\s*/?>").matcher(content).replaceAll("\r\n");      
    // remove other html tags      
    content = Pattern.compile("\\<.*?>").matcher(content).replaceAll("");      
    
    return content;      
}

/**
 * Hands the URL and the app image cache directory to ImageDownloader, and does nothing without an
 * application context.
 */
public static void setImageView(ImageView imageView, String strImageUrl) {
	Context context = DataCenter.getInstance().getApplicationContext();
	if(context == null)
		return;
	String strCachedDir = AppSettings.getImagePath(context);
	ImageDownloader.setImageView(context, imageView, strImageUrl, strCachedDir);
}

/**
 * Sets the list height to the sum of its items' natural heights plus one divider between each
 * pair. For example, 3 items of 40px with 2px dividers give 120 + 4 = 124, and no items give 0.
 * measure(0, 0) passes UNSPECIFIED, so each item reports its own preferred height.
 */
public static void setListViewHeight(ListView lv) {
	ListAdapter la = lv.getAdapter();
	if (la != null) {
		int h = 0;
		int cnt = la.getCount();
		for (int i = 0; i < cnt; i++) {
			// Passing null as convertView makes the adapter build a fresh view for each position.
			View item = la.getView(i, null, lv);
			item.measure(0, 0);
			h += item.getMeasuredHeight();
		}
		// lv must already carry layout params, since they are modified and set back.
		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		lp.height = h + lv.getDividerHeight() * Math.max(cnt - 1, 0);
		lv.setLayoutParams(lp);
	}
}	

/**
 * Binds the layout's back button, if there is one, to BaseTabActivity.back.
 */
public static void setBackBtnListener(final BaseTabActivity activity) {
	Button btnBack = (Button) activity.findViewById(R.id.back);
	if (btnBack != null) {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.back();
			}
		});
	}
}

public static void setTitle(final BaseTabActivity activity,
		final String strTitle) {
	TextView txTitle = (TextView) activity.findViewById(R.id.title);
	if (txTitle != null) {
		txTitle.setText(strTitle);
	}						
}


/**
 * Compares whole minutes since the epoch with now. The same minute gives the just-now label, and 1
 * to 59 minutes gives N followed by the minutes suffix. 60 minutes up to 24 hours gives whole
 * hours, so 150 minutes gives 2 with the hours suffix. A gap of 24 hours or more, or a time in the
 * future, gives an MM-dd HH:mm date.
 */
public static String getTimeDesc(String strDate)
{
	if(strDate == null)
		return "";
	
	int nYear;
	Date publishTime = TimeHelper.stringToDate(strDate.trim());
	Date now = TimeHelper.stringToDate(TimeHelper.getNow(null));
	
    // A failed first parse is taken as a date without a year. For "03-05 14:20" the current year
    // is prefixed and the result is parsed as yyyy-MM-dd HH:mm. If that parse also fails, the
    // year-prefixed string is returned as is.
    if(publishTime == null)
    {
    	// 日期不带年份时补上当前年份
    	nYear = now.getYear() + 1900;
    	strDate = new StringBuilder().append(nYear).append("-").append(strDate).toString();
    	publishTime = TimeHelper.stringToDate(strDate, "yyyy-MM-dd HH:mm");
    	
    	if(publishTime == null)
    	{
    		return strDate;
    	}
    }
	
	String strResult = "";
	
	// Integer division truncates to whole minutes, so two times within one minute compare equal.
	long lPublishMinutes = publishTime.getTime() / 60 / 1000;
	long lNowMinutes = now.getTime() / 60 / 1000;
	
	if(lNowMinutes < lPublishMinutes)
	{
		strResult = DateFormatUtils.format(publishTime, "MM-dd HH:mm");
	}
	else if (lNowMinutes == lPublishMinutes)
	{
		strResult = "刚刚";
	}
	else if (lNowMinutes - lPublishMinutes < 60)
	{
		strResult = new StringBuilder().append(String.valueOf(lNowMinutes - lPublishMinutes)).append("分钟前").toString();
	}
	else if ((lNowMinutes - lPublishMinutes) / 60 < 24)
	{
		strResult = new StringBuilder().append(String.valueOf((lNowMinutes - lPublishMinutes) / 60)).append("小时前").toString();
	}
	else
	{
		strResult = DateFormatUtils.format(publishTime, "MM-dd HH:mm");
	}

	return strResult;
}

/**
 * Bound to the main looper, since the class may first be loaded by a task's worker thread.
 */
private static Handler notifyHandler = new Handler(Looper.getMainLooper());

private static Runnable notifyTask = new Runnable() {  
    public void run() {  
        Context appContext = DataCenter.getInstance().mApplicationContext;
        if(appContext != null)
        {
        		NotificationManager notificationManager =(NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	            Notification dNotification = new Notification();
	            dNotification.icon = R.drawable.cnbetalogo;
	            dNotification.defaults = Notification.DEFAULT_SOUND;
	            dNotification.flags=Notification.FLAG_AUTO_CANCEL;
	            Intent mainIntent = new Intent(appContext, MainActivity.class);
	            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, mainIntent, 0);
	            dNotification.setLatestEventInfo(appContext, "cnBeta.com安卓版", "更多-系统设置 里可以查看如何屏蔽广告", pendingIntent);
	            notificationManager.notify(0, dNotification);
        }
    }  
};  

/**
 * Posts a notification that plays the default sound, cancels itself when tapped and opens
 * MainActivity. Id 0 makes each call replace the previous one instead of stacking. Nothing is
 * posted without an application context.
 */
public static void sendNotification(String strNotifyContent)
{
	Context appContext = DataCenter.getInstance().mApplicationContext;
    if(appContext != null)
    {
    		NotificationManager notificationManager =(NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification dNotification = new Notification();
            dNotification.icon = R.drawable.cnbetalogo;
            dNotification.defaults = Notification.DEFAULT_SOUND;
            dNotification.flags=Notification.FLAG_AUTO_CANCEL;
            Intent mainIntent = new Intent(appContext, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, mainIntent, 0);
            dNotification.setLatestEventInfo(appContext, "cnBeta.com安卓版", strNotifyContent, pendingIntent);
            notificationManager.notify(0, dNotification);
    }
}
}
