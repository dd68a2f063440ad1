/*
 * JUnit 3 tests that run LmsDbUtil lookups against a real database connection. Before each test,
 * setUp starts DefMainMock without a socket for "loyalty", takes a connection from its
 * "DataSource" bean and stores it in conn. tearDown closes that connection after the test. Each
 * test loads XML fixture files through DbUnitUtil, calls one lookup with fixed keys, and checks
 * the result.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.Connection;

import javax.sql.DataSource;

import junit.framework.TestCase;

import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;

public class LmsDbUtilTest extends TestCase {
	/**
	 * One connection per test method, opened in setUp and closed in tearDown; each lookup in a
	 * test receives this same connection.
	 */
	private Connection conn;

	/**
	 * JUnit 3 passes the test method name through this constructor, so a single named test can be
	 * run on its own.
	 */
	public LmsDbUtilTest(String arg0) {
		super(arg0);
	}

	/**
	 * Failures here are printed and rethrown. If the connection cannot be opened, the test errors
	 * in setUp with the original cause.
	 */
	protected void setUp() {
		try {
			super.setUp();
			DefMainMock.initDefMainNoSocket("loyalty");
			DataSource sc = (DataSource) DefMainMock.getBean("DataSource");
			conn = sc.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * The close comes after super.tearDown(). A failure to close ends up here as a printed
	 * exception rather than a test error.
	 */
	protected void tearDown() {
		try {
			super.tearDown();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testGetIssuerInfo() throws Exception {
		// The fixtures are loaded before the lookup, so this test only passes if these files hold
		// rows for the keys used below.
		DbUnitUtil.refreshDbFromFiles(new String[] { "TB_MEMBER.xml", "TB_TERM.xml" });
		TbMemberInfo info;

		info = LmsDbUtil.getIssuerInfo("77777777", conn);
		assertNotNull(info);
	}

	public void testGetAcquireInfo() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_MEMBER.xml");
		TbMemberInfo info;

		info = LmsDbUtil.getAcquireInfo("77777777", "777777777777777", conn);
		assertNotNull(info);
	}

	public void testGetCardProduct() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_CARD_PRODUCT.xml");
		TbCardProductInfo info;

		info = LmsDbUtil.getCardProduct("7777", conn);
		assertNotNull(info);
	}

	public void testGetCardInfo() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_CARD.xml");
		TbCardInfo info;

		info = LmsDbUtil.getCardInfo("5433810004", "21080101", conn);
		assertNotNull(info);
	}

	public void testGetBonusBase() throws Exception {
		// Card data is loaded together with the bonus base data because this lookup takes a card
		// number as well as a date.
		DbUnitUtil.refreshDbFromFiles(new String[] { "TB_CARD.xml", "TB_BONUS_BASE.xml" });
		String mode;

		// The "C" call and the "H" call on the next lines are both expected to return "C" for the
		// same card and date, so with this fixture the returned mode does not simply echo the
		// third argument.
		mode = LmsDbUtil.getBonusBase("5433810004", "20080101", "C", conn);
		assertTrue(mode.equals("C"));
		mode = LmsDbUtil.getBonusBase("5433810004", "20080101", "H", conn);
		assertTrue(mode.equals("C"));
	}

	public void testGetTermInfo() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_TERM.xml");
		TbTermInfo info;

		info = LmsDbUtil.getTermInfo("777777777777777", "77777777", conn);
		assertNotNull(info);

	}

	public void testGetMerchInfo() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_MERCH.xml");
		TbMerchInfo info;

		info = LmsDbUtil.getMerchInfo("777777777777777", conn);
		assertNotNull(info);

	}

	public void testGetMerchGroupInfo() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_MERCH_GROUP_RLN.xml");
		TbMerchGroupRlnInfo info;

		info = LmsDbUtil.getMerchGroupInfo("777777777777777", conn);
		assertNotNull(info);

	}

	public void testGetCustInfo() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_CUST.xml");
		TbCustInfo info;

		info = LmsDbUtil.getCustInfo("7777777777777777777777777777777777777777", "77777777", conn);
		assertNotNull(info);

	}

	public void testGetCardBalInfo() {
		
	}

	public void testGetAcctBalInfo() {
		
	}

	public void testGetCustBalInfo() {
		
	}

	public void testGetBalUpdatePoint() {
		
	}

	public void testGetBalCouponUpdate() {
		
	}

	public void testGetTbOnlTxn() {
		
	}

	public void testGetTbOnlTxnDtl() {
		
	}

}
