package com.lanreza.framework;

/**
 * String helpers that replace characters or substrings; a null string gives null back.
 */
public class STRINGUtil {
	
	/**
	 * Replaces every occurrence of any of the given chars with replacement.
	 */
	public static String replaceChars(String str, char[] chars, String replacement) {
		if (str == null) return null;
		// Every char in chars is a target. An empty array leaves str as it is.
		String targets = new String(chars);
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (targets.indexOf(c) != -1) {
				// The replacement may be empty or longer than one char. For example, "a-b" with
				// {'-'} and "" gives "ab".
				buffer.append(replacement);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Replaces every occurrence of target with replacement.
	 */
	public static String replace(String str, String target, String replacement) {
		if (str == null) return null;
		return str.replace(target, replacement);
	}
}
