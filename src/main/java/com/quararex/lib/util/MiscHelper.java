/*
 * String checks for empty text and for whole numbers.
 */
package com.quararex.lib.util;

public class MiscHelper {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True only when the trimmed text parses as an int.
	 */
	public static boolean isNumber(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			// " 42 " passes after trimming; "4.2" and any value beyond int range fail.
			Integer.parseInt(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
