// Stand-in for the Sina microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.sina.http;

import com.weibo.sina.WeiboException;

public class RequestToken {
	private String mStrToken;
	private String mStrCallbackUrl;

	public RequestToken(String strToken, String strCallbackUrl) {
		mStrToken = strToken;
		mStrCallbackUrl = strCallbackUrl;
	}

	public String getToken() {
		return mStrToken;
	}

	/** The sign-in page, which sends the browser to the callback address with a verifier. */
	public String getAuthenticationURL() {
		return "http://signin.weibo.example/oauth/authorize?oauth_token=" + mStrToken
				+ "&oauth_callback=" + mStrCallbackUrl;
	}

	public AccessToken getAccessToken(String strVerifier) throws WeiboException {
		if (strVerifier == null || strVerifier.length() == 0) {
			throw new WeiboException("no verifier");
		}
		return new AccessToken("sina-" + mStrToken + "-" + strVerifier, "secret-" + strVerifier);
	}
}
