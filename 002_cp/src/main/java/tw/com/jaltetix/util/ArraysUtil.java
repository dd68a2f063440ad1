/*
 * Turns delimited text into String or int arrays and searches arrays for a value. toIntArray first
 * splits the text with toStrArray, then parses each token. A null input gives an empty array or a
 * not-found result instead of an exception.
 */
package tw.com.jaltetix.util;

import java.util.StringTokenizer;

public class ArraysUtil {

	/**
	 * Splits a list of numbers separated by spaces or commas, e.g. "7607 7617" or "FF21,FF22".
	 */
	public static int[] toIntArray(String s, int radix) {
		String[] items = toStrArray(s);
		int[] ret = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			// A token that is not a number in the given radix throws NumberFormatException; with
			// radix 16, "FF21" becomes 65313.
			ret[i] = Integer.parseInt(items[i], radix);
		}
		return ret;
	}

	public static int[] toIntArray(String s) {
		return toIntArray(s, 10);
	}

	public static String[] toStrArray(String s) {
		if (s == null) {
			return new String[0];
		}
		// Space, comma, semicolon, tab, CR and LF all split tokens, and a run of them counts as
		// one, so "1,,2" gives two tokens.
		StringTokenizer st = new StringTokenizer(s, " ,;\t\r\n");
		String[] ret = new String[st.countTokens()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = st.nextToken();
		}
		return ret;
	}

	public static boolean contains(int[] array, int value) {
		if (array != null) {
			for (int v : array) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the index of value in array, or -1
	 */
	public static int find(Object[] array, Object value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == null ? value == null : array[i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
