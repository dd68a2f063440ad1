package tw.com.jaltetix.core.cp.batch.util;

/**
 * <pre>
 * Class Name:  StringUtils
 * DESCRIPTION：批次字串格式函式
 * </pre>
 */
public class StringUtils {

	/**
	 * @return value 左補 0 至 length 位
	 */
	public static String int2String(int value, int length) {
		return String.format("%0" + length + "d", value);
	}

	/**
	 * 將數值乘上 10 的 decimals 次方取整數，左補 0 至 length 位，例：12.5, 2, 6 → 001250
	 */
	public static String double2IntString(double value, int decimals, int length) {
		return String.format("%0" + length + "d", Math.round(value * Math.pow(10, decimals)));
	}

	/**
	 * @return 每個字串都不是 null 也不是空白
	 */
	public static boolean isStringsNotEmpty(String... values) {
		for (String value : values) {
			if (value == null || value.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return value 右補 c 至 length 位 (已達 length 者不變)
	 */
	public static String paddingRightString(String value, char c, int length) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length) {
			sb.append(c);
		}
		return sb.toString();
	}
}
