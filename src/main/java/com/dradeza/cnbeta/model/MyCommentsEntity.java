/*
 * A serializable record of a comment the user posted, holding the article id, title, text and
 * time.
 */
package com.dradeza.cnbeta.model;

import java.io.Serializable;

public class MyCommentsEntity implements Serializable {
	private static final long serialVersionUID = 6474508571637777077L;
	
	public int nArticleId;
	public String strTitle;
	public String strContent;
	public long nCommentTime;

}
