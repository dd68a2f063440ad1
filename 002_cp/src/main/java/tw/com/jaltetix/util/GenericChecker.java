package tw.com.jaltetix.util;

public class GenericChecker {

	/**
	 * @return whether every character of value is of an allowed class: letters (isA), digits
	 *         (isN) or the other printable characters (isS)
	 */
	public static boolean checkFormat(String value, boolean isA, boolean isN, boolean isS) {
		if (value == null) {
			return false;
		}
		for (char c : value.toCharArray()) {
			boolean ok;
			if (c >= '0' && c <= '9') {
				ok = isN;
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				ok = isA;
			} else {
				ok = isS && c >= 0x20 && c < 0x7f;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
