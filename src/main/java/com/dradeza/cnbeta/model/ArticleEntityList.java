/*
 * Holds articles in insertion order and keeps them unique by nId: addArticile drops a null article
 * and any article whose nId is already present, and addArticileList passes each entry of another
 * list through it. Lookups scan the list from the start. getPrevId and getNextId find an article's
 * position and return the nId of the entry after it or before it, so their results depend on the
 * order in which articles were added.
 */
package com.dradeza.cnbeta.model;

import java.util.ArrayList;

public class ArticleEntityList {
	//文章信息列表
	public ArrayList<ArticleEntity> listArticles;
	
	public ArticleEntityList() {
		listArticles = new ArrayList<ArticleEntity>();
	}
	
	//添加文章信息到列表
	public void addArticile(ArticleEntity article)
	{
		if (article != null)
		{
			//判断是否存在相应ID的文章信息
			ArticleEntity articleInfo = getArticle(article.nId);
			if (articleInfo == null)
			{
				listArticles.add(article);
			}
		}
	}
	
	//添加文章信息列表
	public void addArticileList(ArticleEntityList listArticle)
	{
		//向文章信息列表添加文章
		if (listArticle != null)
		{
			for (int i = 0; i < listArticle.size(); i++)
			{
				ArticleEntity articleInfo = listArticle.getItem(i);
				if (articleInfo != null)
				{
					addArticile(articleInfo);
				}
			}
		}
	}
	
	//清空文章信息列表
	public void clear()
	{
		listArticles.clear();
	}
	
	public int size()
	{
		return listArticles.size();
	}
	
	public ArticleEntity getItem(int nIndex)
	{
		return listArticles.get(nIndex);
	}
	
	//获取列表中的文章信息
	public ArticleEntity getArticle(int nId)
	{
		for (int i = 0; i < listArticles.size(); i++)
		{
			ArticleEntity article = listArticles.get(i);
			if (article != null && article.nId == nId) 
				return article;
		}
		return null;
	}
	
	//获取指定文章ID的上一位文章ID
	public int getPrevId(int nArticleId)
	{
		int nIndex = 0;
		int nPrevId = -1;
		for (nIndex = 0; nIndex < listArticles.size(); nIndex++)
		{
			ArticleEntity article = listArticles.get(nIndex);
			if (article != null && article.nId == nArticleId)
				break;
		}
		// The method returns -1 when the id is absent or belongs to the last entry. Otherwise it
		// returns the nId of the entry after it; for example, ids [30,20,10] and 20 give 10. A
		// null neighbour yields nArticleId - 1 instead.
		if (nIndex != listArticles.size())
		{
			if ((nIndex < listArticles.size()) && (nIndex + 1 < listArticles.size()))
			{
				ArticleEntity article = listArticles.get(nIndex + 1);
				if (article == null)
					nPrevId = nArticleId - 1;
				else
					nPrevId = article.nId;
			}
		}
		return nPrevId;
	}
	
	//获取指定文章ID的下一位文章ID
	public int getNextId(int nArticleId)
	{
		int nIndex = 0;
		int nNextId = -1;
		for (nIndex = 0; nIndex < listArticles.size(); nIndex++)
		{
			ArticleEntity article = listArticles.get(nIndex);
			if (article != null && article.nId == nArticleId)
				break;
		}
		// The method returns -1 when the id is absent or belongs to the first entry. Otherwise it
		// returns the nId of the entry before it; for example, ids [30,20,10] and 20 give 30.
		if (nIndex != listArticles.size())
		{
			if (nIndex != 0 && (nIndex - 1 >= 0))
			{
				ArticleEntity article = listArticles.get(nIndex - 1);
				if (article == null)
					nNextId = nArticleId - 1;
				else
					nNextId = article.nId;
			}
		}
		return nNextId;
	}
}
