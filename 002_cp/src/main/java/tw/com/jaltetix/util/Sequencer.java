/*
 * Hands out per-name sequence numbers from a static map kept only in memory, so every name starts
 * again at 1 after a JVM restart.
 */
package tw.com.jaltetix.util;

import java.util.HashMap;

/**
 * Named counters in memory, each starting at 1 and wrapping after 999999.
 */
public class Sequencer {

	private static final HashMap<String, Integer> counters = new HashMap<String, Integer>();

	/**
	 * The class lock covers the read and the write, so two threads never get the same number for
	 * one name.
	 */
	public static synchronized int get(String name) {
		Integer value = counters.get(name);
		// A missing name or a stored 999999 gives 1; a stored 5 gives 6.
		int next = (value == null || value >= 999999) ? 1 : value + 1;
		counters.put(name, next);
		return next;
	}

	public static String getString(String name, int len) {
		return ISOUtil.padLeft(String.valueOf(get(name)), len, '0');
	}
}
