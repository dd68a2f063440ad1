/*
 * JUnit 3 tests for AmountUtil: format drops the decimal point after rounding to the pattern, and
 * amtValue reads a string as a count of hundredths.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import junit.framework.TestCase;

public class AmountUtilTest extends TestCase {

	public AmountUtilTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFormat() {
		//綜合測試 0, 小數點, 四捨五入
		assertEquals("0000000012", AmountUtil.format(0.12, "00000000.00"));
		assertEquals("0000001200", AmountUtil.format(0.12, "000000.0000"));
		assertEquals("0000000000", AmountUtil.format(0.12, "0000000000")); //不輸出小數點
		// With one decimal place, 0.12 rounds to 0.1, so removing the point yields "0000000001".
		assertEquals("0000000001", AmountUtil.format(0.12, "000000000.0"));
	}

	public void testAmtValue() {
		assertEquals(Double.valueOf(0.12), Double.valueOf(AmountUtil.amtValue("0000000012")));
		assertEquals(Double.valueOf(0.12), Double.valueOf(AmountUtil.amtValue("12")));
		assertEquals(Double.valueOf(12.34), Double.valueOf(AmountUtil.amtValue("1234")));
		assertEquals(Double.valueOf(1234.99), Double.valueOf(AmountUtil.amtValue("123499")));
	}

}
