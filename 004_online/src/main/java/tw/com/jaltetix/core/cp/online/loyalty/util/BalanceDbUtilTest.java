/*
 * Integration tests for BalanceDbUtil balance lookups. Each test reloads fixture tables through
 * DbUnitUtil, then queries card, account or customer balances over a connection opened in setUp
 * and closed in tearDown.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.service.db.DBService;

public class BalanceDbUtilTest extends TestCase {
	private Connection conn;
	public BalanceDbUtilTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		// Failures are printed and rethrown, so the test fails at setup.
		try {
			super.setUp();
			//取得連線, 於 tearDown 關閉
			conn = DBService.getDBService().getConnection(LMSContext.DEFAULT_DB_USER);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	protected void tearDown() throws Exception {
		try {
			// super.tearDown runs before the close; an exception from either is printed and not
			// rethrown, so cleanup errors never fail a test.
			super.tearDown();
			// A failure to close is caught and printed.
			conn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testGetCardBalQtyStringString() throws Exception {
		DbUnitUtil.refreshDbFromFiles(
				new String[]{"TB_CARD.xml", "TB_CARD_BAL.xml"});
		
		double cardBal = 0.0;
		// These card balance results are not asserted; the test passes as long as both lookups
		// finish without an exception.
		cardBal = BalanceDbUtil.getCardBalQty("5433810004", "20070101", "7777777777", conn);
		cardBal = BalanceDbUtil.getCardBalQty("5433810004", "21080101", "7777777776", conn);
		
	}

	public void testGetAcctBalQtyStringString() throws Exception {
		DbUnitUtil.refreshDbFromFiles(
				new String[]{"TB_CARD.xml", "TB_ACCT_BAL.xml"});
		
		double acctBal = 0.0;
		acctBal = BalanceDbUtil.getAcctBalQty("77777777", "7777777777777777777777777777777777777777", "7777777777", conn);
		// The fixture must give an account balance whose integer part is 21, because the cast
		// truncates the double before the comparison.
		assertEquals(new Integer(21), new Integer((int)acctBal));
		
	}

	public void testGetCustBalQtyStringString() throws Exception {
		DbUnitUtil.refreshDbFromFiles(
				new String[]{"TB_CARD.xml", "TB_CUST_BAL.xml"});
		
		double custBal = 0.0;
		custBal = BalanceDbUtil.getCustBalQty("77777777", "7777777777777777777777777777777777777777", "7777777777", conn);
		assertEquals(new Integer(20), new Integer((int)custBal));
		
	}

}
