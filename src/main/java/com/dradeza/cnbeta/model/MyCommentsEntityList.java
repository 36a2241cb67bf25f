/*
 * An ordered list of the user's own comments. addMyComment appends any non-null entry without a
 * duplicate check, and getItem reads entries back by index, throwing when the index is out of
 * range.
 */
package com.dradeza.cnbeta.model;

import java.util.ArrayList;

public class MyCommentsEntityList {
	//我的评论信息列表
	public ArrayList<MyCommentsEntity> listMyComments;
	
	public MyCommentsEntityList() {
		listMyComments = new ArrayList<MyCommentsEntity>();
	}
	
	//添加评论信息到列表
	public void addMyComment(MyCommentsEntity myComment)
	{
		if (myComment != null)
		{
			listMyComments.add(myComment);
		}
	}
	
	//清空评论信息列表
	public void clear()
	{
		listMyComments.clear();
	}
	
	public int size()
	{
		return listMyComments.size();
	}
	
	public MyCommentsEntity getItem(int nIndex)
	{
		return listMyComments.get(nIndex);
	}

}
