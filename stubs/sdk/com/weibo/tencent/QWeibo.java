// Stand-in for the Tencent microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.tencent;

import java.util.UUID;

public class QWeibo {
	private static QWeibo mInstance = new QWeibo();

	private String mStrConsumeKey = "";
	private String mStrRequestToken = "";
	private String mStrAccessToken = "";
	private String mStrAccessTokenSecret = "";

	public static QWeibo getInstance() {
		return mInstance;
	}

	public void setConsumeKey(String strKey) {
		mStrConsumeKey = strKey;
	}

	public void setConsumeSecret(String strSecret) {
	}

	public void setCallBackUrl(String strUrl) {
	}

	/** "" without a consumer key. */
	public String requestRequestToken() {
		mStrRequestToken = mStrConsumeKey.length() == 0 ? "" : UUID.randomUUID().toString();
		return mStrRequestToken;
	}

	/** "" without a request token or a verifier. */
	public String requestAccessToken(String strVerifier) {
		if (mStrRequestToken.length() == 0 || strVerifier == null || strVerifier.length() == 0) {
			return "";
		}
		mStrAccessToken = "qq-" + mStrRequestToken + "-" + strVerifier;
		mStrAccessTokenSecret = "secret-" + strVerifier;
		return mStrAccessToken;
	}

	public String getAccessToken() {
		return mStrAccessToken;
	}

	public String getAccessTokenSecret() {
		return mStrAccessTokenSecret;
	}
}
