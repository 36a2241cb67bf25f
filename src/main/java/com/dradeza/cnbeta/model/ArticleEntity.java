/*
 * A serializable record of one article as the lists carry it: id, title, date, reading and comment
 * counts, score figures, catalogue fields and a brief text.
 */
package com.dradeza.cnbeta.model;

import java.io.Serializable;

public class ArticleEntity implements Serializable {
	private static final long serialVersionUID = 2012L;

	public int nId;
	public String strTitle = "";
	public String strPublishDate = "";
	public int nCommentsTimes;
	public int nReadTimes;
	public int nRecommendTimes;
	public int nScoreTime;
	public int nEventScore;
	public int nQualityScore;
	public String strCatalogID = "";
	public String strCatalogImage = "";
	public String strCatalogName = "";
	public String strBriefContent = "";
}
