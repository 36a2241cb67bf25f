// Stand-in for the Sina microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.sina;

import com.weibo.sina.http.RequestToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Weibo {
	/** Every accepted post as {access token, text}. */
	public static final List<String[]> POSTS = new ArrayList<String[]>();

	private String mStrToken = null;

	public RequestToken getOAuthRequestToken(String strCallbackUrl) throws WeiboException {
		if (System.getProperty("weibo4j.oauth.consumerKey") == null) {
			throw new WeiboException("no consumer key");
		}
		return new RequestToken(UUID.randomUUID().toString(), strCallbackUrl);
	}

	public void setOAuthAccessToken(String strToken, String strSecret) {
		mStrToken = strToken;
	}

	public String updateStatus(String strStatus) throws WeiboException {
		if (mStrToken == null || mStrToken.length() == 0) {
			throw new WeiboException("not signed in");
		}
		synchronized (POSTS) {
			POSTS.add(new String[] { mStrToken, strStatus });
		}
		return strStatus;
	}
}
