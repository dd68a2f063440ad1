/*
 * Runs an integration test of product-quantity award matching against a live database. testCase1
 * gets a connection, clears the rows tied to the fixed test program id, inserts a fresh program
 * with one quantity rule, then calls AwardExtend.matchHostCampaign three times with product
 * quantities 1, 2 and 3 and invoice numbers ending 1, 2 and 3. Both database helpers use the
 * connection passed in and commit their own work, so clearCampaignInfo has to run before
 * initialCampaignInfo. The test makes no assertions; it fails only when an exception is thrown.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import junit.framework.TestCase;

import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

public class ProductQtyAccuCampaignTest extends TestCase {

	private DBService dbService = null;
	private Connection conn = null;

	static String LOG4J_PATH = "config/loyalty/log4j.xml";

	static {
		// Runs once at class load, before any test method, reading the log4j XML file from a path
		// relative to the working directory.
		DOMConfigurator.configure(LOG4J_PATH);
	}

	/**
	 * Every insert and delete keys on this id, and each run removes its rows first, so repeated
	 * runs start from the same program setup.
	 */
	private static String progId = "999999999911";

	/**
	 * Yields eight-digit year-month-day strings used for the program's date columns.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Fills an AwardInput with baseline values: the current date and time, fixed acquirer,
	 * merchant and terminal ids, a transaction amount of 3000 with credit authorisation 2000, zero
	 * product quantity, and card and customer records holding mostly empty strings. Callers then
	 * override the fields each scenario needs.
	 */
	protected void initialAwardInput(AwardInput awardInput) {
		awardInput.setTransDate(UsefulAPI.getCurrentDate());
		awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());

		awardInput.setLmsInvoiceNo("999990000001");

		awardInput.setAcquireId("00000001");
		awardInput.setMerchId("000000000000001");
		awardInput.setTermId("00000001");

		awardInput.setOnUs("N");
		awardInput.setPCode("7607");
		awardInput.setTransFrom("O");
		awardInput.setProgId("");
		awardInput.setAcquireRegionId("");
		awardInput.setMerchGroupId("");
		awardInput.setStoreCounterId("");
		awardInput.setTxnCode("");
		awardInput.setCreditAuthAmt(2000);
		awardInput.setCreditAuthCode("");
		awardInput.setTransAmt(3000);
		// Quantity 0 and an empty product code are only defaults; testCase1 sets both before each
		// call.
		awardInput.setProdQty(0);
		awardInput.setProdCode("");

		awardInput.setCalledBy("N");
		awardInput.setAdjDesc("");
		awardInput.setStatus("");
		awardInput.setCurrencyCode("");
		awardInput.setCountryCode("");
		awardInput.setMccCode("");
		awardInput.setNeedModifyCampaignTable("1");

		// cardInfo
		CardInfo cardInfo = new CardInfo();
		cardInfo.setCardNo("0000000000000000001");
		cardInfo.setExpiryDate("99991231");
		cardInfo.setPrimaryCard("1");
		cardInfo.setIssRegionId("88600000");
		cardInfo.setIssMemId("00000001");
		cardInfo.setCardholderId("");
		cardInfo.setAcctId("");
		cardInfo.setCardProduct("1111");
		cardInfo.setActiveDate("");
		cardInfo.setCreditActiveDate("");
		cardInfo.setApprovalDate("");
		cardInfo.setCardLevel("");
		cardInfo.setCardPlan("");
		cardInfo.setCardWithHyloyalApplet("");
		cardInfo.setUd1("");
		cardInfo.setUd2("");
		cardInfo.setUd3("");
		cardInfo.setUd4("");
		cardInfo.setUd5("");
		awardInput.setCardInfo(cardInfo);

		// custInfo
		CustInfo custInfo = new CustInfo();
		custInfo.setCustId("");
		custInfo.setPersonType("");
		custInfo.setPersonId("");
		custInfo.setCustLevel("");
		custInfo.setAssociatorLevel("");
		custInfo.setAssociatorId("");
		custInfo.setGender("");
		custInfo.setBirthday("");
		custInfo.setMarriage("");
		custInfo.setUd1("");
		custInfo.setUd2("");
		custInfo.setUd3("");
		custInfo.setUd4("");
		custInfo.setUd5("");
		awardInput.setCustInfo(custInfo);

	}

	/**
	 * Resets the database for the test: first every program with STATUS '1' is set to 'F', which
	 * touches rows of other programs too, then rows for progId are deleted from the program, rule,
	 * rule content, quantity limit, ACCPG, CRDPG, PBNLD and PBNLD_NEG tables, and everything is
	 * committed once at the end.
	 */
	protected void clearCampaignInfo(Connection conn) throws SQLException {
		String sqlCmd = "update TB_AWARD_PROG set STATUS='F' where STATUS='1'" ;
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_PROG where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_PROG_RULE where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_PROG_RULE_CONT where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_PROG_QTY_LIMIT where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_ACCPG where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_CRDPG where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_PBNLD where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);
		sqlCmd = new StringBuilder("delete from TB_AWARD_PBNLD_NEG where PROG_ID='").append(progId).append("'")
				.toString();
		DbUtil.sqlAction(sqlCmd, conn);

		conn.commit();
	}

	/**
	 * Inserts the test program, one rule 0001, one rule content naming bonus 7199999991 and one
	 * quantity-limit row for that bonus, then commits. If an insert fails with SQLState 23000 and
	 * vendor code 1, the existing program row is set back to STATUS '1' and committed; any other
	 * SQLException is rethrown.
	 */
	protected void initialCampaignInfo(Connection conn) throws SQLException {
		String sqlCmd = null;
		// Computed once and reused for every date column, so the valid, statistics and award
		// windows each run from 000000 to 235959 on the day the test runs.
		String date = simpleDateFormat.format(Calendar.getInstance().getTime());

		try {
			sqlCmd = new StringBuilder("insert into TB_AWARD_PROG ("
							+ "PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM, PROG_FOR_WHO, "
							+ "VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE, STATIC_STIME, STATIC_ETIME, "
							+ "AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC, RULE_RELATION, "
							+ "PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE, CARD_RANGE, "
							+ "CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT, PROBABILITY, "
							+ "APPOINT_LIST_RANGE, MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX, MAX_WHO_CYCLE_AWARD_CNT, "
							+ "MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID, "
							+ "MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, NORMAL_APPOINT, "
							+ "UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, PAR_GEN_DATE, PAR_GEN_TIME) "
							+ "values (" + "'").append(progId).append("', 'H', 'N', 'O', 'S', 'C', '")
							.append(date).append("', '").append(date).append("', ").append("'000000', '235959', '")
							.append(date).append("', '").append(date).append("', ").append("'000000', '235959', '")
							.append(date).append("', '").append(date).append("', '000000', '235959', ")
							.append("'Product Accumulative Campaign Test', 'O', 'S', ").append("'01', '0', '0', '0', '0', '0', ")
							.append("'0', '0', '0', 0, 0, 0, '0', 0, '0', 0, 0, '1', 'O', 1, '88600000', '0', '0', 'N', ")
							.append("'test', '20071212', '180405', ").append("'ADMIN', '20071212', '181310', '20081002', '181628')").toString();
			
			DbUtil.sqlAction(sqlCmd, conn);

			// MIN_CAL_UNIT_VAL is 5 and MAX_CAL_UNIT_VAL 999999999999 with CAL_UNIT 'Q'; testCase1
			// sends quantities 1, 2 and 3, so no single call reaches 5, while the three together
			// total 6.
			sqlCmd = new StringBuilder("insert into TB_AWARD_PROG_RULE ("
							+ "PROG_ID, RULE_ID, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, "
							+ "AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, "
							+ "BONUS_CARRY_FLAG, UPT_USERID, UPT_DATE, "
							+ "UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME) " + "values (" + "'")
							.append(progId)
							.append("', '0001', 5, 999999999999, 0, 'Q', ")
							.append("'P', 0, 'M', 5, 0, '0', '0', ")
							.append("'0', 'test', '20071212', ").append("'112834', 'ADMIN', '20071212', '112912')").toString();
			DbUtil.sqlAction(sqlCmd, conn);
			
			// Links rule 0001 to bonus 7199999991 with BONUS_QTY 1 and serial '0'; the bonus date
			// bounds are fixed literals, not today's date.
			sqlCmd = new StringBuilder("insert into TB_AWARD_PROG_RULE_CONT ("
							+ "PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, "
							+ "BONUS_QTY, AMT_PERCENT, " + "UPT_USERID, UPT_DATE, "
							+ "UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME) " + "values (" + "'")
							.append(progId).append("', '0001', '0', '7199999991', '00010101', '99991231', ")
							.append("1, 0, ").append("'test', '20071212', ")
							.append("'112834', 'ADMIN', '20071212', '112912')").toString();
			DbUtil.sqlAction(sqlCmd, conn);
			
			// Quantity-limit row for the same bonus id, with every numeric limit column set to 0.
			sqlCmd = new StringBuilder("insert into TB_AWARD_PROG_QTY_LIMIT ("
							+ "PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY, "
							+ "UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME) " + "values ('")
							.append(progId)
							.append("', '7199999991', 0, '0', 0, 0, 0, 0, ")
							.append("'test', '20071212', ").append("'112834', 'ADMIN', '20071212', '112912')").toString();
			DbUtil.sqlAction(sqlCmd, conn);
			
			conn.commit();
		} catch (SQLException sqle) {
			// duplicate key: reactivate the existing program instead
			if ("23000".equals(sqle.getSQLState()) && sqle.getErrorCode() == 1) {
				// Only STATUS is changed; the existing row's other columns, including its date
				// windows, keep the values they already had.
				sqlCmd = new StringBuilder("update TB_AWARD_PROG set STATUS='1' where PROG_ID='").append(progId)
						.append("'").toString();
				DbUtil.sqlAction(sqlCmd, conn);
				conn.commit();
				System.out.println("don't care duplicate");
			} else {
				throw sqle;
			}
		}

	}

	/**
	 * All three scenarios mutate one AwardInput and pass one AwardOutput, so whatever
	 * matchHostCampaign leaves in awardOutput after one call is still there for the next.
	 */
	public final void testCase1() throws Exception {
		try {
			this.dbService = DBService.getDBService();
			this.conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);

			// Clearing first removes rows left under progId by an earlier run before the new ones
			// are inserted.
			clearCampaignInfo(conn);
			initialCampaignInfo(conn);

			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();

			// Baseline first, then overrides: the 3000/2000 amounts become 900 and the zero
			// quantity becomes 1 of product 0001.
			initialAwardInput(awardInput);
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1);
			awardInput.setProdCode("0001");
			awardInput.setLmsInvoiceNo("999990000001");
			// Date and time are read again before each call, so the three transactions carry
			// different times if a second passes between them.
			awardInput.setTransDate(UsefulAPI.getCurrentDate());
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());

			// test case 1
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);

			// Second call: only quantity (now 2) and the invoice number change; the other setters
			// repeat values already present.
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(2);
			awardInput.setProdCode("0001");
			awardInput.setLmsInvoiceNo("999990000002");
			awardInput.setTransDate(UsefulAPI.getCurrentDate());
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());

			// test case 2
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);

			// Third call: quantity 3 with invoice number ending 3, everything else unchanged.
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(3);
			awardInput.setProdCode("0001");
			awardInput.setLmsInvoiceNo("999990000003");
			awardInput.setTransDate(UsefulAPI.getCurrentDate());
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());

			// test case 3
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);

		} catch (Exception e) {
			// The exception is printed and rethrown, so the finally block still runs and the
			// test fails.
			e.printStackTrace(System.out);
			throw e;
		} finally {
			// Skipped when no service was obtained; otherwise the connection is closed and the
			// service shut down whether or not the test body threw.
			if (this.dbService != null) {
				this.dbService.close(conn);
				this.dbService.destory();
			}
		}
	}

}
