package tw.com.jaltetix.util.string;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * @return the value as a quoted SQL literal, or null when it is null
	 */
	public static String toSqlValueWithSQuote(String s) {
		return s == null ? "null" : "'" + s.replace("'", "''") + "'";
	}

	/**
	 * @return value with leading zeros up to len digits
	 */
	public static String pendingKey(int value, int len) {
		return String.format("%0" + len + "d", value);
	}
}
