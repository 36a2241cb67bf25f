// Stand-in for the Sina microblog SDK (sign-in and posting, kept in memory, no network).
package com.weibo.sina;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String strMsg) {
		super(strMsg);
	}
}
