package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.util.Comparator;

/**
 * Orders strings as String.compareTo does, so it fits arrays sorted by Arrays.sort.
 */
public class StringComparator implements Comparator<String> {

	public int compare(String s1, String s2) {
		return s1.compareTo(s2);
	}
}
