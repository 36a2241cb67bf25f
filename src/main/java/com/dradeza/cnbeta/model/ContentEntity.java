/*
 * A serializable piece of article content with a type, text, size and ordering number; Type starts
 * at 0.
 */
package com.dradeza.cnbeta.model;

import java.io.Serializable;

/**
 * 文章内容信息
 *
 */
public class ContentEntity implements Serializable {

	private static final long serialVersionUID = 2009L;
	
	public int Type;
	public String Content;
	
	public long Size;
	public int Order;
	
	public ContentEntity(){
		Type = 0;
	}
}
