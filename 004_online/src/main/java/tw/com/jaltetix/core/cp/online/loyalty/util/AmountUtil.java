package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.text.DecimalFormat;

/**
 * 金額格式化
 *
 */

public class AmountUtil {
	/**
	 * DecimalFormat is not thread-safe, so each applyPattern and format pair on this shared
	 * instance holds its lock.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat();
	private static final String zeroStr = "0000000000000000000000000000000000000000";
	
	/**
	 * 10 integer digits and 2 decimals, e.g. 12.5 becomes "0000000012.50" and then "000000001250".
	 */
	private static final String BIT4PATTERN = "0000000000.00";
	
	/**
	 * 格式化金額 <br>
	 * 1. 小數點前 10 位, 小數點後 2 位 <br>
	 * 2. 左補零, 去掉小數點 <br>
	 * 3. 共 12 位 <br>
	 * ex. 0.12: 0000000000.12 -> 000000000012
	 */
	public static String formatBit4(double value) {
		return format(value, BIT4PATTERN);
	}
	
	/**
	 * 格式化小數點前/後的位數, 去掉小數點
	 * @param value 轉換值
	 * @param pattern DecimalFormat pattern, .前是整數的位數, .後面是小數點後的位數
	 * @return 格式化後刪掉小數點
	 */
	public static String format(double value, String pattern) {
		String str = "";
		synchronized (decimalFormat) {
			decimalFormat.applyPattern(pattern);
			str = decimalFormat.format(value);
		}
		int idx = str.indexOf('.');
		if (idx>=0) {
			return new StringBuilder(str.substring(0, idx)).append(str.substring(idx+1)).toString();
		}
		else {
			return str;
		}
	}
	
	/**
	 * 格式化小數點前/後的位數, 去掉小數點
	 * @param value 轉換值
	 * @param totalLen 表示資料的總位數
	 * @param scale 表示資料裡小數位數
	 * @return 用DecimalFormat轉成字串, 刪除小數點
	 */
	public static String format(double value, int totalLen, int scale) {
		String str = "";
		int idx = totalLen-scale;
		
		synchronized (decimalFormat) {
			// totalLen 12 and scale 2 build "0000000000.00"; totalLen minus scale and scale must
			// each be 0 to 40.
			decimalFormat.applyPattern(zeroStr.substring(0, idx) + "." + zeroStr.substring(0, scale));
			str = decimalFormat.format(value);
		}
		idx = str.indexOf('.');
		
		if (idx>=0) {
			return new StringBuilder(str.substring(0, idx)).append(str.substring(idx+1)).toString();
		}
		else {
			return str;
		} 
	}
	
	public static double amtValue(String value) {
		// The input is in hundredths, e.g. "1234" gives 12.34; leading zeros are allowed.
		return Long.parseLong(value) / 100.0;
	}
}
