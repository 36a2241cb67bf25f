/*
 * An ordered comment list with no duplicate check. addComment appends, insertComment puts the
 * comment at index 0, and getComment returns the first entry whose strId matches ignoring case.
 */
package com.dradeza.cnbeta.model;

import java.util.ArrayList;

public class CommentEntityList {
	//评论信息列表
	public ArrayList<CommentEntity> listComments;
	
	public CommentEntityList() {
		listComments = new ArrayList<CommentEntity>();
	}
	
	//添加评论信息到列表
	public void addComment(CommentEntity comment)
	{
		listComments.add(comment);
	}
	
	//插入评论信息到列表
	public void insertComment(CommentEntity comment)
	{
		listComments.add(0, comment);
	}
	
	//清空评论信息列表
	public void clear()
	{
		listComments.clear();
	}
	
	public int size()
	{
		return listComments.size();
	}
	
	public CommentEntity getItem(int nIndex)
	{
		return listComments.get(nIndex);
	}
	
	//获取指定评论
	public CommentEntity getComment(String strId)
	{
		for (int i = 0; i < listComments.size(); i++)
		{
			CommentEntity comment = listComments.get(i);
			// Every entry must have a non-null strId. A null argument never matches, because
			// equalsIgnoreCase returns false for null.
			if (comment != null && comment.strId.equalsIgnoreCase(strId)) 
				return comment;
		}
		return null;
	}

}
