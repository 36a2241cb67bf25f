// Stand-in for the Tencent microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.tencent;

import java.util.ArrayList;
import java.util.List;

public class QWeiboSyncApi {
	/** Every accepted post as {access token, text}. */
	public static final List<String[]> POSTS = new ArrayList<String[]>();

	/** {"ret":0} once the post is kept; ret 3 without an access token. */
	public String publishMsg(String strAppKey, String strAppSecret, String strToken,
			String strTokenSecret, String strContent, String strPicPath, QWeiboType.ResultType type) {
		if (strToken == null || strToken.length() == 0) {
			return "{\"ret\":3,\"msg\":\"not signed in\"}";
		}
		synchronized (POSTS) {
			POSTS.add(new String[] { strToken, strContent });
		}
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}
}
