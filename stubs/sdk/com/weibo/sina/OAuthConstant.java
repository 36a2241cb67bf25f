// Stand-in for the Sina microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.sina;

import com.weibo.sina.http.AccessToken;
import com.weibo.sina.http.RequestToken;

public class OAuthConstant {
	private static OAuthConstant mInstance = new OAuthConstant();

	private Weibo mWeibo = null;
	private RequestToken mRequestToken = null;
	private AccessToken mAccessToken = null;

	public static OAuthConstant getInstance() {
		return mInstance;
	}

	public Weibo createWeiboInstance() {
		mWeibo = new Weibo();
		return mWeibo;
	}

	public Weibo getWeibo() {
		return mWeibo != null ? mWeibo : createWeiboInstance();
	}

	public RequestToken getRequestToken() {
		return mRequestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		mRequestToken = requestToken;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		mAccessToken = accessToken;
	}
}
