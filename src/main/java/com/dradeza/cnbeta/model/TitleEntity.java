/*
 * A serializable entry of a ranked title list with an id, title and count, a catalogue number and
 * a split flag that defaults to false. The TOP_ constants name five weekly and monthly rankings.
 */
package com.dradeza.cnbeta.model;

import java.io.Serializable;

public class TitleEntity implements Serializable {
	private static final long serialVersionUID = 2009L;
	
	public static final int TOP_DEBATE_IN_WEEK = 0;//本周讨论排行
	public static final int TOP_HOT_IN_WEEK = 1;//本周热文排行
	public static final int TOP_RECOMMEND_IN_WEEK = 2;//本周推荐排行
	public static final int TOP_DEBATE_IN_MONTH = 3;//月度讨论排行
	public static final int TOP_HOT_IN_MONTH = 4;//月度热文排行
	
	public int nId;
	public String strTitle;
	public int nCount;
	
	public int nCatalogue;
	public boolean bIsSplit = false;

}
