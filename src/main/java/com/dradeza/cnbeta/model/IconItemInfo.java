/*
 * Pairs the resource id of an icon with its display text.
 */
package com.dradeza.cnbeta.model;

/**
 * 标题图标
 *
 */
public class IconItemInfo {
	public int nIconResId;
	public String strText;

}
