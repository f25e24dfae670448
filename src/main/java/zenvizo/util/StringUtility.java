package zenvizo.util;

/**
 * String helpers.
 */
public class StringUtility {

	/**
	 * Removes the trailing blanks (spaces and other characters up to ' ') of str; null gives null.
	 */
	public static String trimRight(String str) {
		if (str == null) return null;
		int end = str.length();
		while (end > 0 && str.charAt(end - 1) <= ' ') end--;
		return str.substring(0, end);
	}
}
