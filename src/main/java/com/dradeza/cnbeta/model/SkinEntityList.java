/*
 * An ordered skin list kept unique by name, ignoring case. addSkin drops a null skin and any skin
 * whose strName already matches, and addSkinList passes each entry of another list through it.
 * getSkinByName and getSkinById scan the list and return the first case-insensitive match.
 */
package com.dradeza.cnbeta.model;

import java.util.ArrayList;

public class SkinEntityList {
	//皮肤信息列表
	public ArrayList<SkinEntity> listSkins;
	
	public SkinEntityList() {
		listSkins = new ArrayList<SkinEntity>();
	}
	
	//添加皮肤信息到列表
	public void addSkin(SkinEntity skin)
	{
		if (skin != null)
		{
			//判断是否存在相应Name的信息
			SkinEntity skinEntity = getSkinByName(skin.strName);
			if (skinEntity == null)
			{
				listSkins.add(skin);
			}
		}
	}
	
	//添加皮肤信息列表
	public void addSkinList(SkinEntityList listSkin)
	{
		//向皮肤信息列表添加皮肤
		if (listSkin != null)
		{
			for (int i = 0; i < listSkin.size(); i++)
			{
				SkinEntity  skinEntity = listSkin.getItem(i);
				if (skinEntity != null)
				{
					addSkin(skinEntity);
				}
			}
		}
	}
	
	//清空信息列表
	public void clear()
	{
		listSkins.clear();
	}
	
	public int size()
	{
		return listSkins.size();
	}
	
	public SkinEntity getItem(int nIndex)
	{
		return listSkins.get(nIndex);
	}
	
	
	//获取列表中的皮肤信息
	public SkinEntity getSkinByName(String strSkinName)
	{
		for (int i = 0; i < listSkins.size(); i++)
		{
			SkinEntity skin = listSkins.get(i);
			if (skin != null && skin.strName.equalsIgnoreCase(strSkinName)) 
				return skin;
		}
		return null;
	}
	
	//获取列表中的皮肤信息
	public SkinEntity getSkinById(String strSkinId)
	{
		for (int i = 0; i < listSkins.size(); i++)
		{
			SkinEntity skin = listSkins.get(i);
			if (skin != null && skin.strSkinId.equalsIgnoreCase(strSkinId)) 
				return skin;
		}
		return null;
	}
	
	
}
