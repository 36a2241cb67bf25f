/*
 * A serializable record that pairs a comment's author and text with an id and an article title.
 */
package com.dradeza.cnbeta.model;

import java.io.Serializable;

public class GoodCommentEntity implements Serializable {
	private static final long serialVersionUID = 2012L;
	
	public int nId;
	public String strArticleTitle;
	public String strUserName;
	public String strCommentContent;

}
