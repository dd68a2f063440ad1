package tw.com.jaltetix.util.number;

import java.math.BigDecimal;

public class NumberUtil {

	/**
	 * @return the number as a SQL literal, or null when it is null
	 */
	public static String toSqlValue(Number n) {
		return n == null ? "null" : new BigDecimal(n.toString()).toPlainString();
	}
}
