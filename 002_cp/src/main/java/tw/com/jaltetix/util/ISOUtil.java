package tw.com.jaltetix.util;

import java.security.SecureRandom;

/**
 * jPOS's ISOUtil (hexString, hex2byte, unPadRight, sleep ...) with the padding helpers in the
 * form the callers use: they pad without a checked exception and never cut the value.
 */
public class ISOUtil extends org.jpos.iso.ISOUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String padLeft(String s, int len, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = (s == null ? 0 : s.length()); i < len; i++) {
			sb.append(c);
		}
		return sb.append(s == null ? "" : s).toString();
	}

	public static String padRight(String s, int len, char c) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < len) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * @return a string of len random decimal digits
	 */
	public static String getRdmNum(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}
}
