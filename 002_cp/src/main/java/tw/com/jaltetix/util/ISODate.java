package tw.com.jaltetix.util;

import java.util.Date;

/**
 * Date formatting for the online messages, handed on to jPOS's ISODate.
 */
public class ISODate {

	public static String formatDate(Date d, String pattern) {
		return org.jpos.iso.ISODate.formatDate(d, pattern);
	}

	/**
	 * @return MMddHHmmss
	 */
	public static String getDateTime(Date d) {
		return org.jpos.iso.ISODate.getDateTime(d);
	}
}
