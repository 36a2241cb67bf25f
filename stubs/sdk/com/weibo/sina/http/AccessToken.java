// Stand-in for the Sina microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.sina.http;

public class AccessToken {
	private String mStrToken;
	private String mStrSecret;

	public AccessToken(String strToken, String strSecret) {
		mStrToken = strToken;
		mStrSecret = strSecret;
	}

	public String getToken() {
		return mStrToken;
	}

	public String getTokenSecret() {
		return mStrSecret;
	}
}
