/*
 * Loads the address from the "url" extra into a WebView, showing a loading panel until a page
 * finishes and then the scroll container around the page. shouldOverrideUrlLoading hands
 * "weiboandroidsdk" callback addresses with a known host to MainActivity and loads every other
 * address in place. The panel, scroll container and WebView all send their touches to this
 * activity, whose double-tap and rightward-fling callbacks close it.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.tab.BaseTabActivity;

/**
 * 类说明：微博打开webview接收容器
 * 
 * @see BaseTabActivity
 */

public class WebViewActivity extends BaseTabActivity {
    protected LinearLayout mLoadingLayout;
    protected ScrollView mScrollWebViewLayout;
    protected WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_oauth_webview);
        init("微博授权登录");

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        // A clickable view takes the touch sequence from its first down event, so the panel keeps
        // getting the moves and the up that a fling needs.
        mLoadingLayout.setClickable(true);
        mScrollWebViewLayout = (ScrollView) findViewById(R.id.layout_webview);
        mLoadingLayout.setOnTouchListener(this);
        mScrollWebViewLayout.setOnTouchListener(this);
        
        showLoadingLayout("正在打开微博授权页面，请稍候");
        mWebView = (WebView) findViewById(R.id.web);
        mWebView.setOnTouchListener(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
                boolean bHandled = false;
                // The first 15 characters are exactly the length of "weiboandroidsdk"; a shorter
                // URL yields null and is loaded in place.
                String str = strUrl.length() >= 15 ? strUrl.substring(0, 15) : null;
                if ((str != null) && (str.compareTo("weiboandroidsdk") == 0)) {
                    String strHost = strUrl.substring(18);
                    int nIndex = strHost.indexOf('?');
                    if (nIndex != -1) {
                        strHost = strHost.substring(0, nIndex);
                        Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                        Uri uri = Uri.parse(strUrl);
                        // The full callback URL goes along as the intent's data, and "from" names
                        // the provider whose host matched.
                        intent.setData(uri);
                        intent.putExtra("dest", "WeiboCallbackActivity");
                        if (strHost.compareTo("weibo_host") == 0) {
                            intent.putExtra("from", "sina");
                        } else if (strHost.compareTo("qweibo_host") == 0) {
                            intent.putExtra("from", "qq");
                        } else {
                            // An unknown host returns false, leaving the WebView to handle the
                            // address itself.
                            return bHandled;
                        }
                        startActivity(intent);
                    }
                } else {
                    // Loading the address in this WebView and returning true keeps navigation
                    // inside the page instead of handing it to another app.
                    view.loadUrl(strUrl);
                    bHandled = true;
                }
                return bHandled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every page; the first finished load replaces the loading panel
                // with the page.
                showWebView();
            }
        });
        Intent intent = getIntent();
        if (!intent.equals(null)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("url")) {
                    String url = bundle.getString("url");
                    // Settings are applied before loadUrl so the first page already has JavaScript
                    // and zoom; without a "url" extra nothing loads and the panel stays up.
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setBuiltInZoomControls(true);
                    mWebView.loadUrl(url);
                    mWebView.requestFocus();
                }
            }
        }
    }

    private void showLoadingLayout(String strHint) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        if (mScrollWebViewLayout != null) {
            mScrollWebViewLayout.setVisibility(View.GONE);
        }
    }

    private void showWebView() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mScrollWebViewLayout != null) {
            mScrollWebViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * callback for super method (non-Javadoc)
     * 
     * @see
     * com.dradeza.cnbeta.tab.BaseTabActivity#onDoubleTap(android.view.MotionEvent
     * )
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        finish();
        return false;
    }

    /*
     * callback for super method (non-Javadoc)
     * 
     * @see
     * com.dradeza.cnbeta.tab.BaseTabActivity#onFling(android.view.MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (e1 != null && e2 != null) {
            float fE1X = e1.getX();
            float fE2X = e2.getX();
            float fE1Y = e1.getY();
            float fE2Y = e2.getY();

            // Both branches need horizontal travel of at least FLIPPING_H_DISTANCE, horizontal
            // speed above FLIPPING_VELOCITY and vertical drift under FLIPPING_V_DISTANCE; a drag
            // from x 300 to x 50 is leftward and does nothing.
            if (fE1X - fE2X >= Const.Flipping.FLIPPING_H_DISTANCE && Math.abs(velocityX) > Const.Flipping.FLIPPING_VELOCITY
                    && Math.abs(fE1Y - fE2Y) < Const.Flipping.FLIPPING_V_DISTANCE) {
                // left swipe is ignored
            } else if (fE2X - fE1X >= Const.Flipping.FLIPPING_H_DISTANCE && Math.abs(velocityX) > Const.Flipping.FLIPPING_VELOCITY
                    && Math.abs(fE1Y - fE2Y) < Const.Flipping.FLIPPING_V_DISTANCE) {
                // The mirror case, a drag from x 50 to x 300 within the same limits, closes the
                // page.
                finish();
            }
        }
        return false;
    }
}
