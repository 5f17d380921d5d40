/*
 * Emptiness test that accepts null; whitespace counts as content.
 */
package com.dravinor.app.utils;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
