/*
 * Shows whether Sina and Tencent Weibo accounts are bound, judged by stored tokens, and starts
 * binding either one. Each click shows a progress dialog. A worker thread then fetches an OAuth
 * request token, builds the provider's authorization address and opens WebViewActivity with it
 * under "url". The worker touches no views; it posts codes to uiHandler, which dismisses the
 * dialog, shows a failure toast or refreshes the status labels on the main thread. The callback
 * addresses use the scheme and hosts that WebViewActivity intercepts.
 */
package com.dradeza.cnbeta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.tab.MultiActivityTab;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;
import com.weibo.sina.OAuthConstant;
import com.weibo.sina.Weibo;
import com.weibo.sina.WeiboException;
import com.weibo.sina.http.RequestToken;
import com.weibo.tencent.QWeibo;

import java.util.Map;

/**
 * 类说明：微博账户管理
 * 
 * @see BaseTabActivity, ICallBack
 */

public class WeiboAccountActivity extends BaseTabActivity implements ICallBack {
    public static final String URL_ACTIVITY_WEIBO_CALLBACK = "weiboandroidsdk://weibo_host";
    public static final String URL_ACTIVITY_QWEIBO_CALLBACK = "weiboandroidsdk://qweibo_host";

    public static final int WEIBO_AUTH = 1;
    public static final int WEIBO_SEND = 2;
    public static final int WEIBO_GETTOKEN = 3;

    public final static int DIALOG_PROGRESS = 1;

    /**
     * The loading dialog
     */
    protected Dialog mLoadingDialog;

    /**
     * The message box
     */
    protected MessageBox mMessageBox;

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there: 0
     * dismisses the dialog, 1 and 2 also show a Tencent or Sina failure toast, and 3 refreshes the
     * labels.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Codes 0 to 2 are sent only from the click threads, after mLoadingDialog was
                // assigned.
                mLoadingDialog.dismiss();
                break;
            case 1:
                mLoadingDialog.dismiss();
                MessageBox.showToast(getApplicationContext(), "连接腾讯微博失败");
                break;
            case 2:
                mLoadingDialog.dismiss();
                MessageBox.showToast(getApplicationContext(), "连接新浪微博失败");
                break;
            case 3:
                refreshBtn();
                break;
            }
        }
    };

    @Override
    public void initTheme() {
        super.initTheme();
        SkinThemeUtil.setBackgroundDrawable(
                findViewById(R.id.weiboAccountLayout),
                "R.drawable.list_shape");
        SkinThemeUtil.setBackgroundColor(
                findViewById(R.id.hlineLayout),
                "R.color.listview_divider");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_weibo_account);

        // scrollView
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        if (scrollView != null) {
            scrollView.setOnTouchListener(this);
        }

        // These are set process-wide before any click can create a Weibo instance.
        System.setProperty("weibo4j.oauth.consumerKey", "YOUR_SINA_CONSUMER_KEY");
        System.setProperty("weibo4j.oauth.consumerSecret", "YOUR_SINA_CONSUMER_SECRET");

        onRefresh();
    }

    /**
     * 微博绑定按钮
     */
    private void refreshBtn() {
        // Sets the title, creates the message box on the parent tab and marks a provider bound
        // when its stored token is non-empty; a missing or empty token leaves the label as laid
        // out.
        init("微博帐号绑定");

        // The parent must be a MultiActivityTab, or this cast throws.
        mMessageBox = new MessageBox((MultiActivityTab) getParent());

        String strSinaWeibo = PrefUtil.getPreferString("SinaWeiboToken");
        if (strSinaWeibo != null && !strSinaWeibo.equals("")) {
            ((TextView) findViewById(R.id.tx_sina_weibo_status)).setText("已绑定");
        }

        String strQQWeibo = PrefUtil.getPreferString("QQWeiboToken");
        if (strQQWeibo != null && !strQQWeibo.equals("")) {
            ((TextView) findViewById(R.id.tx_qq_weibo_status)).setText("已绑定");
        }
    }

    /*
     * callback for super method (non-Javadoc)
     * 
     * @see com.dradeza.cnbeta.tab.BaseTabActivity#onRefresh()
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        // Posting code 3 instead of calling refreshBtn directly defers it to the main loop, after
        // the current callback returns.
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * 绑定新浪微博
     */
    public void OnClickSina(View view) {
        // The dialog belongs to the parent tab and is dismissed through uiHandler once the worker
        // finishes or fails.
        mLoadingDialog = MessageBox.createProgressDlg((MultiActivityTab) getParent(), "正在连接新浪微博，请稍候...");
        mLoadingDialog.show();
        
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread because fetching the request token goes over the
                // network.
                Weibo weibo = OAuthConstant.getInstance().createWeiboInstance();

                try {
                    RequestToken requestToken = weibo.getOAuthRequestToken(URL_ACTIVITY_WEIBO_CALLBACK);
                    // The request token is kept in the OAuthConstant singleton because
                    // WeiboCallbackActivity later needs it to trade the verifier for an access
                    // token.
                    OAuthConstant.getInstance().setRequestToken(requestToken);

                    uiHandler.sendEmptyMessage(0);

                    String strUrl = requestToken.getAuthenticationURL();

                    // Browse
                    Intent intent = new Intent(WeiboAccountActivity.this, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", strUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    uiHandler.sendEmptyMessage(0);
                } catch (WeiboException e) {
                    e.printStackTrace();

                    // Any failure, from the library or otherwise, sends code 2, which dismisses
                    // the dialog and shows the Sina failure toast.
                    uiHandler.sendEmptyMessage(2);
                    return;
                } catch (Exception e) {
                    uiHandler.sendEmptyMessage(2);
                    return;
                }
            }
        };

        new Thread(runable).start();
    }

    /**
     * 绑定腾讯微博
     */
    public void OnClickTencent(View view) {
        mLoadingDialog = MessageBox.createProgressDlg((MultiActivityTab) getParent(), "正在连接腾讯微博，请稍候...");
        mLoadingDialog.show();

        Runnable runable = new Runnable() {
            @Override
            public void run() {
                // Key, secret and the qweibo_host callback are set on the singleton before the
                // request token is fetched.
                QWeibo.getInstance().setConsumeKey("YOUR_QQ_CONSUMER_KEY");
                QWeibo.getInstance().setConsumeSecret("YOUR_QQ_CONSUMER_SECRET");            
                QWeibo.getInstance().setCallBackUrl(URL_ACTIVITY_QWEIBO_CALLBACK);
                String strTokenKey = QWeibo.getInstance().requestRequestToken();
                // An empty token key sends code 1: the dialog is dismissed, the Tencent failure
                // toast is shown and no browser opens.
                if (MiscHelper.isEmpty(strTokenKey)) {
                    // 弹出提示框
                    uiHandler.sendEmptyMessage(1);
                    return;
                }
                
                // 认证授权 
                String strUrl = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + strTokenKey;
                
                // Browse
                Intent intent = new Intent(WeiboAccountActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", strUrl);
                intent.putExtras(bundle);
                startActivity(intent);

                // Dismisses the dialog once WebViewActivity has been asked to start.
                uiHandler.sendEmptyMessage(0);
            }
        };

        new Thread(runable).start();
    }

    /*
     * callback for ICallBack implementation (non-Javadoc)
     * 
     * @see
     * com.quararex.lib.http.ICallBack#doCallBack(java.util.Map)
     */
    @Override
    public void doCallBack(Map<String, Object> resMap) {
        
    }
}
