/*
 * Finishes binding when a provider redirects back. With "from" set, it parses the callback address
 * from the "uri" extra and, on a worker thread, trades its oauth_verifier for an access token.
 * Sina uses the request token that WeiboAccountActivity left in OAuthConstant; Tencent uses the
 * QWeibo singleton. Token and secret go into the preference keys that WeiboAccountActivity checks,
 * and the outcome text reaches the screen through showResult.
 */
package com.dradeza.cnbeta.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.util.PrefUtil;
import com.weibo.sina.OAuthConstant;
import com.weibo.sina.WeiboException;
import com.weibo.sina.http.AccessToken;
import com.weibo.sina.http.RequestToken;
import com.weibo.tencent.QWeibo;

public class WeiboCallbackActivity extends BaseTabActivity {
    /**
     * Set in onCreate before the worker starts, so the null checks below only guard a layout
     * without this view.
     */
    private TextView mTxResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_weibo_callback);
        init("微博绑定");

        mTxResult = (TextView) findViewById(R.id.success_txt);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing or empty "from" leaves the result text untouched; a value other than sina
            // or qq starts a thread that does nothing.
            final String strFrom = bundle.getString("from");
            if (!MiscHelper.isEmpty(strFrom)) {
                String strUri = getIntent().getStringExtra("uri");
                final Uri uri = Uri.parse(strUri);
                // The token exchange goes over the network, so it runs off the UI thread and its
                // result is shown through showResult.
                new Thread(new Runnable() {
                    public void run() {
                        // 新浪微博OAuth授权返回
                        if (strFrom.equalsIgnoreCase("sina")) {
                            RequestToken requestToken = OAuthConstant.getInstance()
                                    .getRequestToken();

                            AccessToken accessToken = null;
                            try {
                                // Kept only in memory, so it is gone if the process was killed
                                // while the browser was open.
                                if (requestToken == null)
                                    throw new WeiboException("no request token");
                                accessToken = requestToken.getAccessToken(uri
                                        .getQueryParameter("oauth_verifier"));
                                // 保存微博的token 和secret
                                OAuthConstant.getInstance().setAccessToken(accessToken);
                                // Preferences are written only for a non-null token, while the
                                // success text below is shown either way.
                                if (accessToken != null) {
                                    // 绑定成功
                                    PrefUtil.setPreferString("SinaWeiboToken", accessToken
                                            .getToken());
                                    PrefUtil.setPreferString("SinaWeiboSecret",
                                            accessToken.getTokenSecret());
                                }
                                if (mTxResult != null) {
                                    showResult("新浪微博帐号绑定成功");
                                }
                            } catch (WeiboException e) {
                                if (mTxResult != null) {
                                    showResult("新浪微博帐号绑定失败");
                                }
                            }
                        } else if (strFrom.equalsIgnoreCase("qq")) {
                            // 腾讯微博OAuth授权返回
                            String strVerifier = uri.getQueryParameter("oauth_verifier");
                            // An empty result means failure; on success the token and secret are
                            // read back from the singleton's getters rather than from the returned
                            // string.
                            String strAccessToken = QWeibo.getInstance().requestAccessToken(strVerifier);
                            if (MiscHelper.isEmpty(strAccessToken)) {
                                if (mTxResult != null) {
                                    showResult("腾讯微博帐号绑定失败");
                                }
                            } else {
                                // 绑定成功
                                PrefUtil.setPreferString("QQWeiboToken", QWeibo.getInstance().getAccessToken());
                                PrefUtil.setPreferString("QQWeiboSecret", QWeibo.getInstance().getAccessTokenSecret());  

                                if (mTxResult != null) {
                                    showResult("腾讯微博帐号绑定成功");
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Callers run on the worker thread, so the text change is posted to the UI thread; callers
     * check mTxResult before calling.
     */
    private void showResult(final String strResult) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTxResult.setText(strResult);
            }
        });
    }

    /*
     * callback for super method (non-Javadoc)
     * 
     * @see com.dradeza.cnbeta.tab.BaseTabActivity#back()
     */
    @Override
    public void back() {
        // Back goes to the account screen by name through BaseTabActivity's startActivity(String).
        startActivity("WeiboAccountActivity");
    }
}
