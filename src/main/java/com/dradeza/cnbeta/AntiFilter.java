/*
 * Rewrites text against a fixed table in one left-to-right pass. A listed word is swapped for one
 * of its '|'-separated alternatives, picked at random. When a word's alternative is "+", the word
 * is kept with '+' placed between its characters. The table is the only shared state and is only
 * read.
 */
package com.dradeza.cnbeta;

import java.util.Random;

public class AntiFilter {
	/**
	 * Java's split drops trailing empty strings, so the trailing '|' in one row adds no empty
	 * choice.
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
	
	/**
	 * Scans once from the left; at each place the longest listed word wins, and what it is
	 * replaced with is not scanned again.
	 */
	public static String getAntiFilterString(final String strContent){
		StringBuilder strResult = new StringBuilder();
		Random random = new Random();
		int nPos = 0;
		while (nPos < strContent.length()) {
			String [] arrayRow = null;
			for (String [] arrayItem : arrayAntiFilter) {
				// The strict > keeps the earlier row when two matches are equally long.
				if (strContent.startsWith(arrayItem[0], nPos) && (arrayRow == null || arrayItem[0].length() > arrayRow[0].length()))
					arrayRow = arrayItem;
			}
			if (arrayRow == null) {
				strResult.append(strContent.charAt(nPos));
				nPos++;
				continue;
			}
			// For example, 人权 becomes 人+权.
			if (arrayRow[1].equals("+")) {
				for (int i = 0; i < arrayRow[0].length(); i++)
					strResult.append(i == 0 ? "" : "+").append(arrayRow[0].charAt(i));
			} else {
				String [] arrayAlternative = arrayRow[1].split("\\|");
				// A new Random per call, so repeated calls on the same text can give different
				// output.
				strResult.append(arrayAlternative[random.nextInt(arrayAlternative.length)]);
			}
			nPos += arrayRow[0].length();
		}
		return strResult.toString();
	}
}
