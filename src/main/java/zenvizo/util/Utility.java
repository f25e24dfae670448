package zenvizo.util;

/**
 * Miscellaneous static helpers.
 */
public class Utility {

	/**
	 * Writes a line to the standard error stream.
	 */
	public static void PrintErrln(String str) {
		System.err.println(str);
	}
}
