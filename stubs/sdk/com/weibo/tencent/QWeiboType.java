// Stand-in for the Tencent microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.tencent;

public class QWeiboType {
	public enum ResultType {
		ResultType_Json
	}
}
