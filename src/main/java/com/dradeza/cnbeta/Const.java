/*
 * Holds the app's constants, grouped into nested holder classes by use: server URLs, storage
 * paths, preference keys, broadcast strings, timing values, gesture thresholds, download hints and
 * comment error codes. Each group is a final class with a private constructor, so its members are
 * only reached statically and the class is never instantiated. Values that are stored or matched
 * elsewhere, such as preference keys and broadcast strings, must keep their exact text, or data
 * saved earlier and other code comparing them stop matching.
 */
package com.dradeza.cnbeta;

public class Const {

    /**
     * Log tag passed to android.util.Log, for example by NotifyManager and ServiceManager.
     */
    public static final String Tag="cnBetaReader";
    public static final int MIN_SKIN_VERSION=1;
    public static final String VERSION="2.6";
    
        
    //waps
    public static final String WAPS_APPKEY="YOUR_WAPS_APP_KEY";
    public static final String WAPS_CHANNEL="gfan";
    
   
    /**
     * The values 0, 1 and 2 are distinct, so code comparing a returned code can tell the three
     * cases apart.
     */
    public static final class RequestCode{
        public static final int IMAGEPICK_REQUEST_CODE=0;
        public static final int CAMERA_REQUEST_CODE=1;
        public static final int SHAREFROMSD_REQUEST_CODE=2;
        
        
        private RequestCode(){
            
        }
    }
    
    /**
     * Both base URLs end in '/', so a relative path can be appended directly.
     */
    public static final class URL{

        public static final String BASE_SERVER_URL="http://www.cnbeta.com/articles/";
        public static final String BASE_CAT_THUMB_URL="http://img.cnbeta.com/topics/";
        
        
        private URL(){
            
        }
    }
    
    
    /**
     * FILE_PATH ends with '/' but IMAGE_PATH does not. That is why COVER_IMAGE_PATH adds its own
     * '/' before the file name, giving /sdcard/cnbetaReader/image/cnBetaReaderCover.jpg.
     */
    public static final class Files{
        
        public static final String FILE_PATH ="/sdcard/cnbetaReader/file/";
        public static final String IMAGE_PATH = "/sdcard/cnbetaReader/image";
        public static final String COVER_IMAGE_PATH = IMAGE_PATH + "/cnBetaReaderCover.jpg";
        
        
        private Files(){
            
        }
    }
        
    public static final class Interval {
        /**
         * Interval.NEWSLIST_CACHE_TIME 新闻列表缓存时间
         */
        public static final int NEWSLIST_CACHE_TIME=2592000; 
        
      
        
        private Interval (){
            //do nothing
        }
    }
    
    
    /**
     * Stored values are found by the file name and the key strings. Renaming a constant is
     * harmless, but changing its string leaves anything saved under the old string unreachable.
     */
    public static final class Pref{
    
        public static final String PREFS_NAME = "PrefsFile";//SharedPreference所使用的的文件名
        
        /**
         * Key strings begin with b, n or s. The type of value kept under each is decided by the
         * code that reads and writes it.
         */
        public static final String PREFS_KEY_SHOW_IMAGE_TYPE="nShowImageType"; //SharedPreference中是否是WiFi下显示图片标记值
        
        public static final String PREFS_KEY_CREATE_SHORTCUT="bCreateShortCut";//SharedPreference中是否需要创建快捷方式标记值
        
        public static final String PREFS_KEY_AUTOOFFNLINE="bAutoOffline";//SharedPreference中是否需要自动缓存新闻标记值
        
        
        public static final String PREFS_KEY_TITLE_MODE_LIST="bTitleNodeList";//标题显示方式标示
        
        public static final String PREFS_KEY_TEXTSIZE="nTextSize";//字体大小标记值
        
        
        
        public static final String PREFS_KEY_CLOSESLIDE = "bCloseSlide";//是否关闭滑动阅读模式
        
        
        public static final String PREFS_KEY_SHOW_SLIDE_HINT = "bShowSlideHint";//是否显示滑动阅读提示
        
        public static final String PREFS_KEY_REMIND_FULLSCREEN = "bRemindFullScreen";
        
        
        
        /**
         * PREFS_KEY_OPENNIGHT 是否使用夜间模式标记值
         */       
        public static final String PREFS_KEY_OPENNIGHT = "bOpenNight";
        
        public static final String PREFS_KEY_FULLSCREEN = "bFullScreen";


        /**
         * PREFS_KEY_LAST_COMMENT 最后一条评论信息
         */
        public static final String PREFS_KEY_LAST_COMMENT="sLastComments";
        /**
         * PREFS_KEY_FAST_COMMENTS 快速评论
         */       
        public static final String PREFS_KEY_FAST_COMMENTS="sFastComments";
        /**
         * PREFS_KEY_COMMENT_NAME 评论用名字
         */
        public static final String PREFS_KEY_COMMENT_NAME="sCommentname"; 
        /**
         * PREFS_KEY_COMMENT_DESCEND 评论倒序显示标记值
         */
        public static final String PREFS_KEY_COMMENT_DESCEND="bCommentDescend";  
        
       
        /**
         * PREFS_KEY_NEWSLIST_CACHETIME 新闻列表缓存时间标记值
         */
        public static final String PREFS_KEY_NEWSLIST_CACHETIME="nNewsListCacheTime";
        
        /**
         * PREFS_KEY_LAST_SUBGOLDTIME 上一次领取金币的时间
         */
        public static final String PREFS_KEY_LAST_SUBGOLDTIME="nSubGoldTime";  
      
        /**
         * PREFS_KEY_LAST_SUBGOLDNUM 上一次扣减掉的金币数
         */
        public static final String PREFS_KEY_LAST_SUBGOLDNUM="nSubGoldNum";  
          
        /**
         * PREFS_KEY_LAST_NOTIFYTIME 上一次活动通知的时间
         */
        public static final String PREFS_KEY_LAST_NOTIFYTIME="nLastNotifyTime";
        
        
        public static final String PREFS_KEY_OPENADINMOBILE = "bOpenAdInMobile";//是否使用移动网络时开启广告

        public static final String PREFS_KEY_OPEN_VOLUME = "bOpenVolume";//是否开启音量键换页

        public static final String PREFS_KEY_FULL_TEXT = "bFullText"; 
        
        /**
         * The key string is spelled differently from the constant's name. Lookups use the string,
         * so leave it unchanged to keep saved values readable.
         */
        public static final String  PREFS_KEY_NOTREMIND_FULLTEXT= "bNotReindFullText";
        public static final String  PREFS_KEY_HIDEBLOCKADHINT="bHideBlockAdHint";
        public static final String  PREFS_KEY_NOTREMIND_NONEFULLTEXT = "bNotRemindNonFullText";
        
        
        public static final String  PREFS_KEY_OPEN_ANTIFILTER = "bOpenAntiFilter";
        
        /**
         * 皮肤展示包路径
         */
        public static final String  PREFS_KEY_CURRENT_SKIN_THEME = "sCurrentSkinTheme";
        
        
        
        private Pref(){
            
        }
    }
 
    /**
     * Gesture thresholds whose unit and comparisons are set by the gesture-handling code. The
     * slider's horizontal distance (70) is smaller than the normal one (120).
     */
    public static final class Flipping{
        public static final int FLIPPING_VELOCITY=40;
        public static final int FLIPPING_H_DISTANCE=120;
        public static final int FLIPPING_V_DISTANCE=100;
        public static final int SLIDER_FLIPPING_H_DISTANCE=70;
        
        
        private Flipping(){
            
        }
    }


    /**
     * With SECOND as 1000, MINUTE is 60000, HOUR 3600000 and DAY 86400000, all within int range.
     * In int arithmetic DAY × 24 (2073600000) still fits, but DAY × 25 passes 2147483647 and
     * overflows.
     */
    public static final class Times {
        public static final int SECOND=1000;
        public static final int MINUTE=60*SECOND;
        public static final int HOUR=60*MINUTE;
        public static final int DAY=24*HOUR;
        

        private Times(){
            
        }
        
    }
    
    /**
     * Action and extra-key strings are compared by exact text, so senders and receivers must both
     * use these constants.
     */
    public static final class Broadcast{
        /**
         * 更换 Tab
         */
        public static final String ACTION_CHANGE_TAB =  "com.dradeza.cnbetareader.changeTab";
        /**
         * 主界面参数  TabIndex
         */
        public static final String CURRENT_TAB_INDEX =  "com.dradeza.cnbetareader.maintab.cur_tab_index";
        
        /**
         * 更换 SubTab
         */
        public static final String ACTION_CHANGE_SUBTAB =  "com.dradeza.cnbetareader.changeSubTab";
        /**
         * 主界面参数  SubTabIndex
         */
        public static final String CURRENT_SUBTAB_INDEX =  "com.dradeza.cnbetareader.maintab.cur_subtab_index";
        
        /**
         *皮肤改变
         */
        public static final String  BROADCAST_SKIN_CHANGE="com.dradeza.cnbetareader.skin_changed";
        
        
        private Broadcast(){
	            
	    } 
	 } 
    
    
    /**
     * User-visible hint texts. NotifyManager shows HINT_FAILED, HINT_CANCEL and HINT_WAIT_WIFI in
     * the notification's hint line.
     */
    public static final class Download{
        /**
         * hint wait for network connection
         */
       public static final String HINT_WAIT_NETWORK="等待网络连接";
       /**
         * hint wait for wifi connection
         */
        public static final String HINT_WAIT_WIFI="等待WIFI下载";
        /**
         * hint waiting for downloading
         */
       public static final String HINT_WAITING="等待下载中";
       /**
         * hint waiting for cancel
         */
       public static final String HINT_WAINTING_CANCEL="正在取消下载";
       /**
         * hint waiting for switch to wifi
         */
       public static final String HINT_WAINTING_SWITCH_TO_WIFI="正在切换至WiFi";
       /**
         * hint download cancelled
         */
       public static final String HINT_CANCEL="已被手工暂停";
       /**
         * hint download failed
         */
       public static final String HINT_FAILED="下载失败";

               
       
       private Download (){
           
       }
       
    }
    
    
    public static final class Keys {
        public static final String KEY_LIST="list";
        public static final String KEY_PAGE="page";
        

        private Keys (){
            
        }
    }
    
    public static final class Delays{
        /**
        * 设置静默下载提示显示延时
        */
       public static final int DELAYS_SILENCE_DOWNLOAD=120000;
       /**
        * 设置静默下载第一次检测延时
        */
       public static final int DELAYS_SILENCE_DOWNLOAD_BEGIN=60000;
       /**
        * 设置正常下载第一次检测延时
        */
       public static final int DELAYS_NORMAL_DOWNLOAD=400;
       /**
        * 唤醒wifi
        */
       public static final int DELAYS_WAKEUP_WIFI=120000;
      
       
       private Delays(){
           
       }
    }
    
    public static final class Waps {
     //waps
       public static final int SUB_GOLD_NUM=5;
       public static final int GOLD_NUM=30;
       public static final String KEY_OPEN_AD="openAd";

       private Waps(){
           
       }
    }
    
    /**
     * Codes 1001 to 1010 run consecutively, with 1010 as the unknown case. A new code needs an
     * unused number so existing comparisons stay unambiguous.
     */
    public static final class AppError{
     //应用返回错误
       public static final int ERROR_ADD_COMMENT_VERIFY_CODE=1001;        
       public static final int ERROR_ADD_COMMENT_EMPTY_CONTENT=1002;
       public static final int ERROR_ADD_COMMENT_NO_TOPIC=1003;
       public static final int ERROR_ADD_COMMENT_REPLY_TOO_FAST=1004;
       public static final int ERROR_ADD_COMMENT_CONTENT_TOO_LONG=1005;
       public static final int ERROR_ADD_COMMENT_INVALID_CONTENT=1006;
       public static final int ERROR_ADD_COMMENT_NEED_CHECK=1007;
       public static final int ERROR_ADD_COMMENT_NOT_OPEN=1008;
       public static final int ERROR_ADD_COMMENT_IN_MAINTAINCE=1009;
       public static final int ERROR_ADD_COMMENT_UNKNOWN=1010;    

       private AppError(){
           
       }
    }   
}
