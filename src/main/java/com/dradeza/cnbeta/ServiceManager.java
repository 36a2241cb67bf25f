/*
 * Runs a periodic offline fetch on a static Handler. startService posts a GetOfflineTask after
 * 300000 ms (five minutes). Each run calls TaskUtil.sendOfflineTask and reposts itself with the
 * same delay, and stopService removes the pending post, ending the cycle. A message with what 0
 * and a Context in obj also triggers the fetch on demand.
 */
package com.dradeza.cnbeta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradeza.cnbeta.util.TaskUtil;

public class ServiceManager {

    public static class GetOfflineTask implements Runnable {
        
        protected Context mContext = null;
        protected long mnDelayTime=0;

        public GetOfflineTask(Context context,long delayTime) {
            mContext = context;
            mnDelayTime=delayTime;
            
        }

        public void run() {
            TaskUtil.sendOfflineTask(mContext,null);
            // Reposting here keeps the cycle going until removeCallbacks drops the pending run.
            uiHandler.postDelayed(this, mnDelayTime);
        }

    };

    public static GetOfflineTask getOfflineTask = null;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread must have one.
     */
    static Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Context context=(Context)msg.obj;
            switch (msg.what) {
            case 0x00:
                TaskUtil.sendOfflineTask(context,null);
                break;

            }

            super.handleMessage(msg);
        }
    };

    
    /**定时获取最新新闻列表*/
    private static final long DELAY_GET_OFFLINE_TASK = 300000;

    public static boolean startService(Context appContext) {
        Log.d(Const.Tag, "cnBeta-----startService-----");
         
        getOfflineTask = new GetOfflineTask(appContext,DELAY_GET_OFFLINE_TASK);
        uiHandler.postDelayed(getOfflineTask, DELAY_GET_OFFLINE_TASK);
        
        return true;
    }

    
    public static void stopService(Context context) {

        Log.d(Const.Tag, "cnBeta-----stopService-----");
        uiHandler.removeCallbacks(getOfflineTask);
        
    }

}
