/*
 * Runs each operation on BigDecimal values built from the doubles' shortest decimal text, then
 * converts the exact result back to a double.
 */
package tw.com.jaltetix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles without binary rounding errors.
 */
public class Calc {

	public static double add(double a, double b) {
		// Double.toString keeps 0.1 as "0.1", so add(0.1, 0.2) returns 0.3 rather than
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
	}

	public static double sub(double a, double b) {
		return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
	}

	public static double mul(double a, double b) {
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
	}

	/**
	 * a / b rounded half up at scale decimals.
	 */
	public static double div(double a, double b, int scale) {
		return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static double roundDown(double a, int scale) {
		// RoundingMode.DOWN drops the extra digits toward zero, so roundDown(-1.239, 2) returns
		// -1.23.
		return new BigDecimal(Double.toString(a)).setScale(scale, RoundingMode.DOWN).doubleValue();
	}
}
