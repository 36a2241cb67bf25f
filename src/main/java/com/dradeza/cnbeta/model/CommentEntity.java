package com.dradeza.cnbeta.model;

import java.io.Serializable;

/**
 * A serializable record of one comment on an article, holding its vote counts, article id and
 * title, and a hot flag.
 */
public class CommentEntity implements Serializable {
	private static final long serialVersionUID = 2012L;
	
	public int nIndex;
	public String strId;
	public String strDate;
	public String strUserName;
	public String strContent;
	public int nSupport;
	public int nAgainst;
	public int nArticleId;
	public String strTitle;
	public boolean bHot;

}
