package tw.com.jaltetix.svc.cp.online.util;

/**
 * Helpers of the stored-value server.
 */
public class SvcUtil {

	/**
	 * @return the number in str, or 0 when str is null, empty or not a number (an absent tag)
	 */
	public static double parseDouble(String str) {
		if (str == null || str.trim().length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
