package com.dradeza.cnbeta;

public class AntiFilter {
	/**
	 * Each row pairs a word with a string of '|'-separated alternatives, or with "+".
	 */
	static String [][] arrayAntiFilter= {
				{"妈","女马|ma"},
				{"党","Dang|Party"},
				{"屎","Shi|尸米|ｓｈｉ|ｓhi|"},
				{"母","mu|ｍｕ|ｍu|mｕ"},
				{"娘","niang|ｎｉａｎｇ|ｎiang|ｎｉang"},
				{"你妈","+"},
				{"社会主义","+"},
				{"和谐","+"},
				{"人权","+"},
				{"人大","+"},
				{"政府","+"},
				{"垃圾","+"},
				{"GFW","+"},
				{"西藏","+"},
				{"俯卧撑","+"},
				{"公安","+"},
				{"警察","+"},
				{"领导人","+"},
				{"煤矿","+"},
				{"老母","+"},
				{"台湾","+"},
				{"独立","+"},
				{"坦克","+"},
				{"无界","+"},
				{"洗脑","+"}
		};
	
	public static String getAntiFilterString(final String strContent){
		String strResult="";
		return strResult;
	}
}
