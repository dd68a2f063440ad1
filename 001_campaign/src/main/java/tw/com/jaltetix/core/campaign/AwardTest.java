/*
 * Exercises the campaign award code against a live database as JUnit 3 tests that share one
 * DBService and one "owner" connection held in instance fields. Each test first calls
 * cleanCampaignTable, which opens that connection and deletes every row whose PROG_ID starts with
 * '0', the prefix all seeded rows use; tearDown closes the connection again. testAwardCommonCase1
 * seeds bonuses, cards, customers and two award programs, runs AwardSimulator, then compares its
 * CSV output with a golden file line by line. The other tests seed three TB_AWARD_PBNLD rows, call
 * one Award method with an OriginalTransactionInfo, commit, and assert each row's resulting
 * STATUS.
 */
package tw.com.jaltetix.core.campaign;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.DisposeUtil;

/**
 * JUnit 3 runs each test method on a fresh instance, so fields such as conn start out null in
 * every test and are filled only when cleanCampaignTable runs.
 */
public class AwardTest extends TestCase {
	/**
	 * Gate for testAwardCommonCase1; when false, that test returns at once and passes without
	 * touching the database.
	 */
	private boolean TESTAWARDCOMMONCASE1 = true;

	private boolean ROLLBACKTEST = false;

	/**
	 * Empty argument array handed to AwardSimulator.main, so the simulator runs with no
	 * command-line arguments.
	 */
	private final String[] argv = new String[0];

	/**
	 * Set by cleanCampaignTable and reused by every seeding helper and test body, so that cleanup
	 * must run before any of them issue SQL.
	 */
	private DBService dbs = null;

	/**
	 * Connection on the "owner" data source opened by cleanCampaignTable; statements run on it
	 * become durable only through the explicit commit calls, and tearDown closes it.
	 */
	private Connection conn = null;

	/**
	 * Result of the most recent sqlAction call; each statement overwrites it, and it is read back
	 * only for record counts.
	 */
	SqlResult prepareTableSqlResult = null;

	/**
	 * Rows fetched by the STATUS queries in the transaction tests; element 0 is the single row
	 * each query expects.
	 */
	Vector tableFieldVector = null;

	List<AwardContent> awardContentList;

	AwardContent awardContent;

	List<PointCoupon> pointCouponList;

	PointCoupon pointCoupon;

	/**
	 * Reader over the CSV written by AwardSimulator, opened and closed inside
	 * testAwardCommonCase1.
	 */
	BufferedReader awardTestOutputFile;

	/**
	 * Reader over the expected CSV, which the simulator output must match exactly, line for line.
	 */
	BufferedReader awardTestGoldenFile;

	/**
	 * Current line of each file during the comparison loop; null marks end of file.
	 */
	String awardTestOutputFileData;

	String awardTestGoldenFileData;

	protected static Logger logger = Logger.getLogger(AwardTest.class);

	static String SPRING_PATH = "config/campaign/Award/spring.xml";

	/**
	 * Relative path, resolved against the working directory, of the log4j XML read by the static
	 * initializer below.
	 */
	static String LOG4J_PATH = "config/campaign/Award/log4j.xml";

	/**
	 * Base directory for the simulator's Output and Golden CSV files; like the log4j path it is
	 * relative, so tests must run from the directory that contains it.
	 */
	static String AWARD_TEST_CASE_DIR = "AwardTestCase";

	static {
		// Runs once when the class loads, so logging is configured before any test or the
		// simulator writes its first message.
		DOMConfigurator.configure(LOG4J_PATH);
	}

	/**
	 * Shared buffer for every SQL statement; each step overwrites it before calling sqlAction.
	 */
	private String sqlStr;

	/**
	 * Opens the shared connection and removes test data. With transType "N" it first clears the
	 * program, rule, limit, range and accumulation tables, then for any value it clears four
	 * TB_AWARD_ result tables. Every table goes through the same three steps: delete rows whose
	 * PROG_ID starts with '0', commit at once, then select them again and assert zero rows, so a
	 * delete that leaves rows stops the test before seeding. A null transType throws
	 * NullPointerException at the equals call.
	 */
	protected void cleanCampaignTable(String transType) throws java.sql.SQLException {
		// Assigned to the shared fields rather than to locals because the tests and seeding
		// helpers read dbs and conn after this method returns.
		dbs = DBService.getDBService();
		conn = dbs.getConnection("owner");
		// The simulator test passes "N" to also wipe the program setup; the Award method tests
		// pass "R", so only the result tables are reset.
		if (transType.equals("N")) {
			// Clean data
			sqlStr = "delete TB_AWARD_PROG  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			// Committing per table keeps earlier deletes in place even if a later assertion in
			// this method fails.
			conn.commit();
			// The select on the same connection confirms the delete reached every prefixed row;
			// the assertion fails the test if any remain.
			sqlStr = "select * from TB_AWARD_PROG WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete TB_AWARD_PROG_QTY_LIMIT  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_AWARD_PROG_QTY_LIMIT WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete TB_AWARD_PROG_RULE  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_AWARD_PROG_RULE WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete TB_AWARD_PROG_RULE_CONT  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_AWARD_PROG_RULE_CONT WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete TB_AWARD_PROG_LOTT_LOG  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_AWARD_PROG_LOTT_LOG WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			// The TB_PROG_ tables from here down use the same PROG_ID prefix filter, so only rows
			// created with that prefix are removed.
			sqlStr = "delete TB_PROG_ISS_MEMBER WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_PROG_ISS_MEMBER WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete TB_PROG_LOCATION WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_PROG_LOCATION WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete  TB_PROG_PCODE WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_PROG_PCODE WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete  TB_PROG_APPOINT_LIST WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_PROG_APPOINT_LIST WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete  TB_PROG_CUST WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_PROG_CUST WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete  TB_PROG_CARD WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from TB_PROG_CARD WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete   TB_PROG_CARD_PRODUCT WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from  TB_PROG_CARD_PRODUCT WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());
			
			sqlStr = "delete  TB_PROG_PRODUCT WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from  TB_PROG_PRODUCT WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete   TB_PROG_CUSTOM WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from  TB_PROG_CUSTOM WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete  TB_PROG_VALID_DATE WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from  TB_PROG_VALID_DATE WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete   TB_PROG_QTY_ACCU WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from  TB_PROG_QTY_ACCU WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());

			sqlStr = "delete  TB_PROG_CNT_ACCU WHERE SUBSTR(PROG_ID, 1, 1)  = '0' ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			conn.commit();
			sqlStr = "select * from  TB_PROG_CNT_ACCU WHERE SUBSTR(PROG_ID, 1, 1)  = '0'  ";
			prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
			assertEquals(0, prepareTableSqlResult.getRecordCount());
			
		}
		// Runs for every transType, including the "R" the Award tests use; TB_AWARD_PBNLD, which
		// those tests seed and inspect, is among these tables.
		sqlStr = "delete TB_AWARD_ACCPG  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		conn.commit();
		sqlStr = "select * from TB_AWARD_ACCPG WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		assertEquals(0, prepareTableSqlResult.getRecordCount());

		sqlStr = "delete TB_AWARD_CRDPG  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		conn.commit();
		sqlStr = "select * from TB_AWARD_CRDPG WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		assertEquals(0, prepareTableSqlResult.getRecordCount());

		sqlStr = "delete TB_AWARD_PBNLD  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		conn.commit();
		sqlStr = "select * from TB_AWARD_PBNLD WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		assertEquals(0, prepareTableSqlResult.getRecordCount());

		sqlStr = "delete TB_AWARD_PBNLD_NEG  WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		conn.commit();
		sqlStr = "select * from TB_AWARD_PBNLD_NEG WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		assertEquals(0, prepareTableSqlResult.getRecordCount());

	}

	/**
	 * Fills an AwardInput with a fixed card, merchant and terminal, a transaction amount of 3000
	 * and a credit authorisation amount of 2000, stamped with the current date and time; most
	 * remaining text fields are set to empty strings rather than left null. It calls setters
	 * directly on the objects returned by getCardInfo and getCustInfo, so those must already
	 * exist.
	 */
	protected void initialAwardInput(AwardInput awardInput) {

		awardInput.setTransDate(UsefulAPI.getCurrentDate());
		awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
		awardInput.setLmsInvoiceNo("000000000003");
		awardInput.setAcquireId("00000001");
		awardInput.setMerchId("000000000000001");
		awardInput.setTermId("00000001");
		awardInput.setOnUs("N");
		awardInput.setPCode("1234");
		awardInput.setTransFrom("O");
		awardInput.setProgId("");
		awardInput.setAcquireRegionId("");
		awardInput.setMerchGroupId("");
		awardInput.setStoreCounterId("");
		awardInput.setTxnCode("");
		awardInput.setCreditAuthAmt(2000);
		awardInput.setCreditAuthCode("");
		awardInput.setTransAmt(3000);
		awardInput.setProdQty(0);
		awardInput.setProdCode("");
		awardInput.setAdjDesc("");
		awardInput.setStatus("");
		awardInput.setCurrencyCode("");
		awardInput.setCountryCode("");
		awardInput.setMccCode("");
		awardInput.setNeedModifyCampaignTable("1");

		awardInput.getCardInfo().setCardNo("0000000000000000001");
		awardInput.getCardInfo().setExpiryDate("99991231");
		awardInput.getCardInfo().setPrimaryCard("1");
		awardInput.getCardInfo().setIssRegionId("00000001");
		awardInput.getCardInfo().setIssMemId("00000001");
		awardInput.getCardInfo().setCardholderId("");
		awardInput.getCardInfo().setAcctId("");
		awardInput.getCardInfo().setCardProduct("");
		awardInput.getCardInfo().setActiveDate("");
		awardInput.getCardInfo().setCreditActiveDate("");
		awardInput.getCardInfo().setApprovalDate("");
		awardInput.getCardInfo().setCardLevel("");
		awardInput.getCardInfo().setCardPlan("");
		awardInput.getCardInfo().setCardWithHyloyalApplet("");
		awardInput.getCardInfo().setUd1("");
		awardInput.getCardInfo().setUd2("");
		awardInput.getCardInfo().setUd3("");
		awardInput.getCardInfo().setUd4("");
		awardInput.getCardInfo().setUd5("");

		awardInput.getCustInfo().setCustId("");
		awardInput.getCustInfo().setPersonType("");
		awardInput.getCustInfo().setPersonId("");
		awardInput.getCustInfo().setCustLevel("");
		awardInput.getCustInfo().setAssociatorLevel("");
		awardInput.getCustInfo().setAssociatorId("");
		awardInput.getCustInfo().setGender("");
		awardInput.getCustInfo().setBirthday("");
		awardInput.getCustInfo().setMarriage("");
		awardInput.getCustInfo().setUd1("");
		awardInput.getCustInfo().setUd2("");
		awardInput.getCustInfo().setUd3("");
		awardInput.getCustInfo().setUd4("");
		awardInput.getCustInfo().setUd5("");
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Closes the connection that cleanCampaignTable opened, once per test, since each test method
	 * runs on its own instance and opens its own connection.
	 */
	@Override
	protected void tearDown() throws Exception {
		DisposeUtil.close(this.conn);
		super.tearDown();
	}

	/**
	 * Builds a full award setup in the database, runs AwardSimulator, and passes only if the
	 * simulator's CSV output equals the golden CSV line for line. Reference rows are inserted only
	 * when absent, so repeated runs reuse them, while program rows are always inserted fresh after
	 * cleanCampaignTable("N") has removed the previous ones.
	 */
	public final void testAwardCommonCase1() throws IOException {
		logger.debug("test log !!");

		if (TESTAWARDCOMMONCASE1 == true) {

			try {
				// Uses "N" so the program, rule and limit tables hold no prefixed rows before the
				// fixed program ids are inserted below; the count assertions rely on that.
				cleanCampaignTable("N");

				// Bonus definitions are looked up by id and inserted only if missing, which keeps
				// the test repeatable without ever deleting them.
				sqlStr = "select * from TB_BONUS WHERE BONUS_ID = '3100000001' ";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				// A record count of zero is the only condition for inserting, so an existing row
				// with different column values is kept as it is.
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_BONUS ( MEM_ID, BONUS_ID, BONUS_NAME, BONUS_DESC, DISCOUNT_PERCENT, CASH_RATE, POINT_RATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, SETTLEMENT_FLAG, BONUS_TYPE, PRINT_TYPE, PAR_GEN_DATE, PAR_GEN_TIME, CLEAN_MONTH, BONUS_NATURE ) VALUES ('55916771', '3100000001', '主機紅利', '主機紅利', 0, 0, 1, NULL, NULL, NULL, NULL, '20070523', '120000', '1', 'H', NULL, '20071009', '134830', 0, 'P')";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				sqlStr = "select * from TB_BONUS WHERE BONUS_ID = '1100000001' ";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_BONUS ( MEM_ID, BONUS_ID, BONUS_NAME, BONUS_DESC, DISCOUNT_PERCENT, CASH_RATE, POINT_RATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, SETTLEMENT_FLAG, BONUS_TYPE, PRINT_TYPE, PAR_GEN_DATE, PAR_GEN_TIME, CLEAN_MONTH, BONUS_NATURE ) VALUES ('55916771', '1100000001', '晶片紅利', '晶片紅利', 0, 0, 1, NULL, NULL, NULL, NULL, '20070523', '120000', '1', 'C', NULL, '20071009', '134830', 0, 'P')";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}
				// Commits the bonus rows before the card and customer seeding that follows.
				conn.commit();

				// Five cards, numbers ending 1110 to 1114, all with expiry 20070131, are seeded
				// the same way; each insert is guarded by a lookup on card number plus expiry
				// date.
				sqlStr = "select * from TB_CARD WHERE CARD_NO = '4057590010001110' AND EXPIRY_DATE = '20070131'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CARD ( REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, ACTIVE_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, FACE_VALUE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS, STATUS_UPDATE_DATE, FAIL_CODE, REG_DATE, REG_TIME, OUTFILE, INFILE, LATEST_ATC, KEY_VERSION, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, BAL_TRANSFER_FLAG, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ( '88600000', '55916771', 'C120541685', 'C120541685', '7777777777777777777777777777777777777777', '4950000000123450', '4910', '4057590010001110', '20070131', '20061201', '4579568200011202', '20090630', '20061201', '20061201', 0, '1', 'G', 'V', 70000, '3', '20061227', NULL, NULL, NULL, NULL, NULL, NULL, '00', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				sqlStr = "select * from TB_CARD WHERE CARD_NO = '4057590010001111' AND EXPIRY_DATE = '20070131'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CARD ( REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, ACTIVE_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, FACE_VALUE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS, STATUS_UPDATE_DATE, FAIL_CODE, REG_DATE, REG_TIME, OUTFILE, INFILE, LATEST_ATC, KEY_VERSION, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, BAL_TRANSFER_FLAG, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ('88600000', '55916771', 'D120541685', 'D120541685', '7777777777777777777777777777777777777788', '4950000000123452', '4910', '4057590010001111', '20070131', '20061201', '4579568200011202', '20090630', '20061201', '20061201', 0, '1', 'G', 'V', 70000, '3', '20061227', NULL, NULL, NULL, NULL, NULL, NULL, '00', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				sqlStr = "select * from TB_CARD WHERE CARD_NO = '4057590010001112' AND EXPIRY_DATE = '20070131'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CARD ( REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, ACTIVE_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, FACE_VALUE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS, STATUS_UPDATE_DATE, FAIL_CODE, REG_DATE, REG_TIME, OUTFILE, INFILE, LATEST_ATC, KEY_VERSION, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, BAL_TRANSFER_FLAG, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ('88600000', '55916771', 'C120541685', 'C120541685', '7777777777777777777777777777777777777777', '4950000000123450', '4910', '4057590010001112', '20070131', '20061201', '4579568200011202', '20090630', '20061201', '20061201', 0, '1', 'G', 'V', 70000, '3', '20061227', NULL, NULL, NULL, NULL, NULL, NULL, '00', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				sqlStr = "select * from TB_CARD WHERE CARD_NO = '4057590010001113' AND EXPIRY_DATE = '20070131'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CARD ( REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, ACTIVE_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, FACE_VALUE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS, STATUS_UPDATE_DATE, FAIL_CODE, REG_DATE, REG_TIME, OUTFILE, INFILE, LATEST_ATC, KEY_VERSION, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, BAL_TRANSFER_FLAG, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ('88600000', '55916771', 'D120541685', 'D120541685', '7777777777777777777777777777777777777788', '4950000000123452', '4910', '4057590010001113', '20070131', '20061201', '4579568200011202', '20090630', '20061201', '20061201', 0, '1', 'G', 'V', 70000, '3', '20061227', NULL, NULL, NULL, NULL, NULL, NULL, '00', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				sqlStr = "select * from TB_CARD WHERE CARD_NO = '4057590010001114' AND EXPIRY_DATE = '20070131'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CARD ( REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, ACTIVE_DATE, CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, FACE_VALUE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS, STATUS_UPDATE_DATE, FAIL_CODE, REG_DATE, REG_TIME, OUTFILE, INFILE, LATEST_ATC, KEY_VERSION, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, BAL_TRANSFER_FLAG, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ('88600000', '55916771', 'D120541685', 'D120541685', '7777777777777777777777777777777777777788', '4950000000123452', '4910', '4057590010001114', '20070131', '20061201', '4579568200011202', '20090630', '20061201', '20061201', 0, '1', 'G', 'V', 70000, '3', '20061227', NULL, NULL, NULL, NULL, NULL, NULL, '00', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				conn.commit();

				// Two customer rows in region 88600000 are seeded; the cards ending 1110 and 1112
				// reference the C-prefixed customer id and the other three the D-prefixed one.
				sqlStr = "select * from TB_CUST WHERE REGION_ID = '88600000' and  CUST_ID = 'D120541685'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CUST ( REGION_ID, CUST_ID, PERSON_TYPE, PERSON_ID, LOC_NAME, ENG_NAME, CUST_LEVEL, GENDER, BIRTHDAY, MARRIAGE, CONTACT, TEL_HOME, TEL_OFFICE, MOBILE, ZIP_CODE, ADDRESS, EMAIL, EDUCATION, OCCUPATION, INDUSTRY, ANNUAL_INCOME, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ('88600000', 'D120541685', 'pt', 'C120541685', 'User106', 'User106', 'N', 'M', '19701221', '0', 'contact', '21234567', '21234567', '0930303030', '100', '台北市', 'email', '0', 'occupation', 'industry', 30000, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}

				sqlStr = "select * from TB_CUST WHERE REGION_ID = '88600000' and  CUST_ID = 'C120541685'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				if (prepareTableSqlResult.getRecordCount() == 0) {
					sqlStr = "INSERT INTO TB_CUST ( REGION_ID, CUST_ID, PERSON_TYPE, PERSON_ID, LOC_NAME, ENG_NAME, CUST_LEVEL, GENDER, BIRTHDAY, MARRIAGE, CONTACT, TEL_HOME, TEL_OFFICE, MOBILE, ZIP_CODE, ADDRESS, EMAIL, EDUCATION, OCCUPATION, INDUSTRY, ANNUAL_INCOME, UD1, UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, NEW_BILL_CUT_DATE, BILL_VALID_DATE ) VALUES ('88600000', 'C120541685', 'pt', 'C120541685', 'User106', 'User106', 'N', 'M', '19701221', '0', 'contact', '21234567', '21234567', '0930303030', '100', '台北市', 'email', '0', 'occupation', 'industry', 30000, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)";
					prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				}
				conn.commit();
				// Program 000000000001 is inserted with HOST_CHIP 'H' and program 000000000002
				// with 'C'; otherwise the two rows are identical, with validity, statistics and
				// award windows all spanning 20060101 to 20071231.
				sqlStr = "INSERT INTO TB_AWARD_PROG ( PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM,PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE,STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC,RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE,CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT,PROBABILITY, APPOINT_LIST_RANGE,  MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX,MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY,ISS_REGION_ID ,NORMAL_APPOINT) VALUES ( '000000000001', 'H', 'N', 'O', '1', 'C', '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', 'Tester', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, 0, 1, '0',  0, '0', 0, 0, '1', 'A', 1, '88600000', 'N')";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "INSERT INTO TB_AWARD_PROG ( PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM,PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE,STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC,RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE,CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT,PROBABILITY, APPOINT_LIST_RANGE,  MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX,MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY,ISS_REGION_ID ,NORMAL_APPOINT) VALUES ( '000000000002', 'C', 'N', 'O', '1', 'C', '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', '20060101', '20071231', '000000', '235959', 'Tester', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, 0, 1, '0',  0, '0', 0, 0, '1', 'A', 1, '88600000', 'N')";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "select * from TB_AWARD_PROG WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				// Exactly two rows are expected because the cleanup removed earlier prefixed
				// programs; a leftover row would make this count fail.
				assertEquals(2, prepareTableSqlResult.getRecordCount());

				// Each program gets one rule, id 0001, and both rules carry identical limits.
				sqlStr = "INSERT INTO TB_AWARD_PROG_RULE ( PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL,MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS,MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG ) VALUES ( '000000000001', '0001', 'Tester', 100, 1000, 0, 'A', 'S', 300, 'F', 100, 0, '1', '0', '0')";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "INSERT INTO TB_AWARD_PROG_RULE ( PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL,MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS,MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG ) VALUES ( '000000000002', '0001', 'Tester', 100, 1000, 0, 'A', 'S', 300, 'F', 100, 0, '1', '0', '0')";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "select * from TB_AWARD_PROG_RULE WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				assertEquals(2, prepareTableSqlResult.getRecordCount());

				// Rule contents link program 1 to bonus 3100000001 with quantity 30 and program 2
				// to bonus 1100000001 with quantity 40.
				sqlStr = "INSERT INTO TB_AWARD_PROG_RULE_CONT ( PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE,BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT ) VALUES ( '000000000001', '0001', '01', '3100000001', '00000000', '20081231', 30, 1)";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "INSERT INTO TB_AWARD_PROG_RULE_CONT ( PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE,BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT ) VALUES ( '000000000002', '0001', '01', '1100000001', '00000000', '20081231', 40, 1)";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "select * from TB_AWARD_PROG_RULE_CONT WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				assertEquals(2, prepareTableSqlResult.getRecordCount());

				// Quantity limits: program 1 has rows for bonuses 3100000001 and 3100000002, and
				// program 2 has one row for 1100000001 with EACH_MAX_QTY 37; every other limit is
				// 0, giving the three rows counted below.
				sqlStr = "INSERT INTO TB_AWARD_PROG_QTY_LIMIT ( PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY,  WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY ) VALUES ('000000000001', '3100000001', 0, '0', 0,  0, 0, 0)";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "INSERT INTO TB_AWARD_PROG_QTY_LIMIT ( PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY,  WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY ) VALUES ('000000000001', '3100000002', 0, '0', 0,  0, 0, 0)";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "INSERT INTO TB_AWARD_PROG_QTY_LIMIT ( PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY,  WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY ) VALUES ('000000000002', '1100000001', 0, '0', 0 , 0, 0, 37)";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

				sqlStr = "select * from TB_AWARD_PROG_QTY_LIMIT WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
				prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
				assertEquals(3, prepareTableSqlResult.getRecordCount());
				
				// Commits everything before the simulator runs, so the setup is durable and
				// visible to any other connection the simulator may open.
				conn.commit();
				// The simulator is expected to write the Output CSV compared below; this test
				// checks only that file, not the tables.
				AwardSimulator.main(argv);

			} catch (java.sql.SQLException e) {
				// Both catch blocks print the stack trace and turn the exception into a JUnit
				// failure carrying its message.
				e.printStackTrace();
				fail(e.toString());
			} catch (java.io.IOException e) {
				e.printStackTrace();
				fail(e.toString());
			}

			// The output and golden paths share one file name, which contains a space, under
			// AWARD_TEST_CASE_DIR/Output and AWARD_TEST_CASE_DIR/Golden.
			String awardTestOutputFileName = AwardTest.AWARD_TEST_CASE_DIR + "/" + "Output" + "/" + "Campaign_Award_COM CASE1" + "_O.csv";
			String awardTestGoldenFileName = AwardTest.AWARD_TEST_CASE_DIR + "/" + "Golden" + "/" + "Campaign_Award_COM CASE1" + "_O.csv";
			try {
				// FileReader uses the platform default charset, so any non-ASCII text compares
				// equal only if both files are stored in that encoding.
				awardTestOutputFile = new BufferedReader(new FileReader(awardTestOutputFileName));
				awardTestGoldenFile = new BufferedReader(new FileReader(awardTestGoldenFileName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Reached when the golden file is missing after the output reader was opened, so
				// that reader is closed before failing; if the output file itself is missing, the
				// field is still null here.
				if (awardTestOutputFile != null) {
					awardTestOutputFile.close();
				}
				// If either the simulator output or the golden file is missing, the test fails
				// here without comparing anything.
				fail(e.toString());
			}

			// The finally block closes both readers whether the comparison passes or an assertion
			// throws.
			try {
			// Compare the simulator output with the golden file line by line
			while (true) {
				try {
					// Both files advance one line per pass, so lines are matched by position; an
					// inserted or dropped line makes every later pair differ, and the failure is
					// reported at the first differing position.
					awardTestOutputFileData = awardTestOutputFile.readLine();
					awardTestGoldenFileData = awardTestGoldenFile.readLine();
					// Reaching the end of both files on the same pass is the only way the loop
					// finishes without an assertion failure.
					if (awardTestOutputFileData == null && awardTestGoldenFileData == null) {
						break;
					}
					// One file ended before the other, for example 12 output lines against 13
					// golden lines on the 13th pass; assertEquals(true, false) always fails and
					// ends the loop with an assertion error.
					if ((awardTestOutputFileData == null && awardTestGoldenFileData != null) || (awardTestOutputFileData != null && awardTestGoldenFileData == null)) {
						assertEquals(true, false);
					}
					// Reached only with two non-null lines, because the unequal-length case has
					// already thrown; the comparison is exact, including case and trailing spaces.
					assertEquals(true, awardTestOutputFileData.equals(awardTestGoldenFileData));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			} finally {
			awardTestOutputFile.close();
			awardTestGoldenFile.close();
			}
		}
	}

	/**
	 * Seeds three TB_AWARD_PBNLD rows for card 4057590010001110 with expiry 20070131, all with
	 * STATUS '1': row A has LMS_INVOICE_NO 000000000001 and DW_LMS_INVOICE_NO 000000000002, row B
	 * has 000000000002 for both, and row C has 000000000002 and 000000000003 and bonus 3100000002.
	 * It uses the shared dbs and conn, so cleanCampaignTable must run first, and it does not
	 * commit; the caller's commit after the Award call makes the rows durable.
	 */
	protected void initialTbAwardPbnldToOne() throws java.sql.SQLException {
		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000001', '3100000001', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 200, '569630', '20070103', '121212', '1234', '5678', '20060101', '20071231', '000000', '235959', NULL, NULL, '1', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000002', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000002', '3100000001', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 500, '594091', '20070103', '121212', '1234', '5678', '20060101', '20071231', '000000', '235959', NULL, NULL, '1', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000002', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000002', '3100000002', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 700, '752882', '20070103', '121212', '1234', '5678', '20060101', '20071231', '000000', '235959', NULL, NULL, '1', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000003', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "select * from TB_AWARD_PBNLD WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		// The count confirms the cleanup left no other prefixed rows, which the later single-row
		// lookups depend on.
		assertEquals(3, prepareTableSqlResult.getRecordCount());
	}

	/**
	 * Starting from three rows with STATUS '1', a sale reversal of invoice 000000000002 is
	 * expected to set rows B and C, which both carry that LMS invoice, to '9', and row A, whose
	 * own invoice is 000000000001 but whose DW invoice is 000000000002, to '0'.
	 */
	public final void testSaleReversal() throws Exception {
		// Clean data
		cleanCampaignTable("R");

		initialTbAwardPbnldToOne();

		Award award = new Award();

		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo("4057590010001110");
		originalTransactionInfo.setExpiryDate("20070131");
		originalTransactionInfo.setLmsInvoiceNo("000000000002");
		// Besides card, expiry and invoice, TxnSrc and an empty PCode are the only fields this
		// test sets on the original transaction.
		originalTransactionInfo.setTxnSrc("M");
		originalTransactionInfo.setPCode("");

		// Award works on the test's own connection, so its updates and the seeded rows share one
		// transaction, committed on the next line.
		award.saleReversal(conn, originalTransactionInfo);
		conn.commit();

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000001' and DW_LMS_INVOICE_NO = '000000000002' ";
		// The first check reads through UsefulAPI on the "owner" source and the later ones through
		// DbUtil; in each case element 0's string form is reduced to the STATUS value by
		// UsefulAPI.getFieldValue, and get(0) throws if no row matched.
		tableFieldVector = UsefulAPI.getInfoList(sqlStr, "owner");
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("0"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		// Rows B and C differ only in DW invoice and bonus, so selecting by both invoices picks
		// out each one on its own.
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("9"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000003' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("9"));
	}

	/**
	 * Uses the same seed as testSaleReversal; a refund of invoice 000000000002, recorded under
	 * refund invoice 000000000003, is expected to mark rows B and C 'R' and row A '0'.
	 */
	public final void testRefund() throws Exception {
		// Clean data
		cleanCampaignTable("R");

		initialTbAwardPbnldToOne();

		Award award = new Award();

		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo("4057590010001110");
		originalTransactionInfo.setExpiryDate("20070131");
		originalTransactionInfo.setLmsInvoiceNo("000000000002");
		originalTransactionInfo.setPCode("5432");
		originalTransactionInfo.setTxnSrc("M");

		// Unlike the sale reversal, a refund carries its own invoice number, transaction code and
		// the current date and time.
		originalTransactionInfo.setRefundCancelLmsInvoiceNo("000000000003");
		originalTransactionInfo.setTxnCode("8888");
		originalTransactionInfo.setTransDate(UsefulAPI.getCurrentDate());
		originalTransactionInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());

		award.refund(conn, originalTransactionInfo);
		conn.commit();

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000001' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = UsefulAPI.getInfoList(sqlStr, "owner");
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("0"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("R"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000003' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("R"));
	}

	/**
	 * Seeds its own rows instead of calling the shared helper: row A with STATUS '0' and rows B
	 * and C with lowercase 'r'. The refund reversal is expected to set row A to '1' and rows B and
	 * C to '0'. Status checks use String.equals, so 'r' and 'R' are different values.
	 */
	public final void testRefundReversal() throws Exception {
		// Clean data
		cleanCampaignTable("R");

		// These rows differ from the shared helper's rows only in STATUS.
		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000001', '3100000001', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 200, '569630', '20070103', '121212', '1234', '5678', '20060101', '20071231', '000000', '235959', NULL, NULL, '0', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000002', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000002', '3100000001', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 500, '594091', '20070103', '121212', '1234', '5678', '20060101', '20071231', '000000', '235959', NULL, NULL, 'r', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000002', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000002', '3100000002', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 700, '752882', '20070103', '121212', '1234', '5678', '20060101', '20071231', '000000', '235959', NULL, NULL, 'r', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000003', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "select * from TB_AWARD_PBNLD WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		assertEquals(3, prepareTableSqlResult.getRecordCount());

		Award award = new Award();

		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo("4057590010001110");
		originalTransactionInfo.setExpiryDate("20070131");
		originalTransactionInfo.setLmsInvoiceNo("000000000002");
		originalTransactionInfo.setRefundCancelLmsInvoiceNo("000000000003");

		originalTransactionInfo.setPCode("1234");
		originalTransactionInfo.setTxnCode("8888");
		originalTransactionInfo.setTransDate(UsefulAPI.getCurrentDate());
		originalTransactionInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());

		// TxnSrc is 'O' here, where the refund and sale reversal tests pass 'M'.
		originalTransactionInfo.setTxnSrc("O");

		award.refundReversal(conn, originalTransactionInfo);
		conn.commit();

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000001' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = UsefulAPI.getInfoList(sqlStr, "owner");
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("1"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("0"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000003' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("0"));
	}

	/**
	 * Runs the refund reversal scenario unchanged, so it asserts the same outcomes and repeats its
	 * cleanup and seeding.
	 */
	public final void testRefundCancel() throws Exception {
		testRefundReversal();
	}

	/**
	 * Runs the refund scenario unchanged, with the same seed, call and expected statuses.
	 */
	public final void testRefundCancelReversal() throws Exception {
		testRefund();
	}

	/**
	 * Seeds row A with STATUS '0' and rows B and C with 'C', the states testCancel expects after a
	 * cancel, and expects the cancel reversal to set all three to '1', the state
	 * initialTbAwardPbnldToOne seeds.
	 */
	public final void testCancelReversal() throws Exception {
		// Clean data
		cleanCampaignTable("R");

		// TXN_CODE here is the four-character text 'null', not SQL NULL; apart from that and
		// STATUS, the rows match the shared helper's.
		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000001', '3100000001', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 200, '569630', '20070103', '121212', '1234', 'null', '20060101', '20071231', '000000', '235959', NULL, NULL, '0', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000002', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000002', '3100000001', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 500, '594091', '20070103', '121212', '1234', 'null', '20060101', '20071231', '000000', '235959', NULL, NULL, 'C', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000002', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "INSERT INTO TB_AWARD_PBNLD ( PROG_ID, RULE_ID, SERNO, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, PROC_DATE, PROC_TIME, STATUS, AWARD_DESC, DW_MERCH_ID, DW_TERM_ID, DW_BATCH_NO, DW_TXN_DATE, DW_TXN_TIME, DW_LMS_INVOICE_NO, SIGN, PAR_MON, PAR_DAY ) VALUES ('000000000001', '0001', '20060101', '4057590010001110', '20070131', '000000000002', '3100000002', '20061212', '20061214', 30, '405759001000111020070131', 'O', '12345678', '123456789012345', 700, '752882', '20070103', '121212', '1234', 'null', '20060101', '20071231', '000000', '235959', NULL, NULL, 'C', NULL, '123456789012345', '12345678', NULL, '20070103', '121212', '000000000003', 'P', '01', '03')";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

		sqlStr = "select * from TB_AWARD_PBNLD WHERE SUBSTR(PROG_ID, 1, 1)  = '0'";
		prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);
		assertEquals(3, prepareTableSqlResult.getRecordCount());

		Award award = new Award();

		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo("4057590010001110");
		originalTransactionInfo.setExpiryDate("20070131");
		originalTransactionInfo.setLmsInvoiceNo("000000000002");
		// Only card, expiry, invoice and an empty PCode are set; TxnSrc and TxnCode keep whatever
		// values a new OriginalTransactionInfo holds.
		originalTransactionInfo.setPCode("");

		award.cancelReversal(conn, originalTransactionInfo);
		conn.commit();

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000001' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = UsefulAPI.getInfoList(sqlStr, "owner");
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("1"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("1"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000003' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("1"));

	}

	/**
	 * Cancels invoice 000000000002 under cancel invoice 000000000003, starting from the all-'1'
	 * seed, and expects rows B and C to become 'C' and row A '0', the state testCancelReversal
	 * starts from.
	 */
	public final void testCancel() throws Exception {
		cleanCampaignTable("R");
		initialTbAwardPbnldToOne();

		Award award = new Award();
		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo("4057590010001110");
		originalTransactionInfo.setExpiryDate("20070131");
		originalTransactionInfo.setLmsInvoiceNo("000000000002");
		originalTransactionInfo.setPCode("5432");
		originalTransactionInfo.setTxnSrc("M");
		originalTransactionInfo.setTxnCode("2345");

		originalTransactionInfo.setRefundCancelLmsInvoiceNo("000000000003");
		originalTransactionInfo.setTransDate(UsefulAPI.getCurrentDate());
		originalTransactionInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());

		// Like refund, cancel receives the new invoice, transaction code and the current date and
		// time along with the original invoice.
		award.cancel(conn, originalTransactionInfo);
		conn.commit();

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000001' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = UsefulAPI.getInfoList(sqlStr, "owner");
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("0"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000002' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("C"));

		sqlStr = "select STATUS from TB_AWARD_PBNLD where CARD_NO = '4057590010001110' and EXPIRY_DATE = '20070131' and LMS_INVOICE_NO = '000000000002' and DW_LMS_INVOICE_NO = '000000000003' ";
		tableFieldVector = DbUtil.getInfoList(sqlStr);
		assertEquals(true, UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()).equals("C"));
	}
}
