/*
 * Seeds one accumulative award campaign for program id 999999999911 into the TB_AWARD_PROG tables,
 * posts four purchases through AwardExtend.matchHostCampaign, then refunds some of them through
 * AwardExtend.refund (and in one test reverses a refund with refundReversal) and prints the
 * recalculated award or redeem content. Each test method opens its own connection, must call
 * clearCampaignInfo before initialCampaignInfo so the insert starts from an empty program, reuses
 * one AwardInput, AwardOutput and OriginalTransactionInfo across its steps, and releases the
 * connection and service in finally. Results are only printed, and exceptions raised inside the
 * try are printed rather than propagated, so nothing here asserts an expected quantity.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import junit.framework.TestCase;

import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

/**
 * JUnit 3 style test: every public void test* method runs on its own fresh instance, so the two
 * instance fields below hold one connection per test method.
 */
public class AccuCampaignRecalculateTest extends TestCase {

  /**
   * Assigned at the start of each test and used in finally to close the connection and then
   * destroy the service.
   */
  private DBService dbService = null;
  /**
   * Passed to every DB helper and to every AwardExtend call in a test, so all campaign setup,
   * matches and refunds of one test run on one connection.
   */
  private Connection conn = null;
  
  /**
   * Relative path, so it is resolved against the working directory the tests are launched from.
   */
  static String LOG4J_PATH = "config/loyalty/log4j.xml";
  static {
    // Runs once when the class loads, before any test method, so logging from DBService and
    // AwardExtend is configured for every test.
    DOMConfigurator.configure(LOG4J_PATH);
  }
  /**
   * Program id shared by the cleanup deletes and the seed inserts; the campaign, rule, rule
   * content and quantity limit rows all key on it.
   */
  private static String progId = "999999999911";
  /**
   * Produces the yyyyMMdd text written into the campaign's valid, static and award date columns,
   * all set to the current day.
   */
  private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
  /**
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    // Connection handling lives in each test method, not here, because every test acquires and
    // releases its own connection.
    super.setUp();
  }

  /**
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Fills a purchase request with fixed defaults; tests then override the process code,
   * transaction code, amounts, invoice number and date/time before each matchHostCampaign call.
   * Several values line up with the seeded campaign row: onUs "N" with ONUS_FLAG 'N', transFrom
   * "O" with TXN_SRC 'O', issuing region 88600000 with ISS_REGION_ID, and card product 1111 with
   * the refund input params.
   */
  protected void initialAwardInput(AwardInput awardInput) {

    // Overwritten by each test right before every match call, so the time stamp set here only
    // matters if a caller skips that step.
    awardInput.setTransDate(UsefulAPI.getCurrentDate());
    awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
    awardInput.setLmsInvoiceNo("999990000001");
    awardInput.setAcquireId("00000001");
    awardInput.setMerchId("000000000000001");
    awardInput.setTermId("00000001");
    awardInput.setOnUs("N");
    awardInput.setPCode("7607");
    awardInput.setTransFrom("O");
    // Left empty; the program is not preselected on the input.
    awardInput.setProgId("");
    awardInput.setAcquireRegionId("");
    awardInput.setMerchGroupId("");
    awardInput.setStoreCounterId("");
    awardInput.setTxnCode("");
    awardInput.setCreditAuthAmt(2000D);
    awardInput.setCreditAuthCode("");
    awardInput.setTransAmt(3000D);
    awardInput.setProdQty(0D);
    awardInput.setProdCode("");
    awardInput.setCalledBy("N");
    awardInput.setAdjDesc("");
    awardInput.setStatus("");
    awardInput.setCurrencyCode("");
    awardInput.setCountryCode("");
    awardInput.setMccCode("");
    
    // Set to "1" on the shared input, so every matchHostCampaign call in the tests runs with this
    // flag.
    awardInput.setNeedModifyCampaignTable("1");
    
    // A new CardInfo and CustInfo are built on each call and attached to the input; the card
    // number and expiry here are the same ones getInitialOrigialTxnInfo puts on refunds.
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
    
    // All customer fields are empty strings rather than null.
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
   * Builds the refund descriptor shared by the refund steps; tests then set the original invoice,
   * the new refund invoice, the current date/time and, in some tests, the original transaction
   * date/time. The nested ReCalculateAccuInfo carries the recalculation inputs, and its output
   * params are what the tests print after refund.
   */
  protected OriginalTransactionInfo getInitialOrigialTxnInfo(){
    OriginalTransactionInfo ret = new OriginalTransactionInfo();

    ret.setCardNo("0000000000000000001");
    ret.setExpiryDate("99991231");
    ret.setLmsInvoiceNo("");
    ret.setRefundCancelLmsInvoiceNo("");
    // TXN_SRC-style value "O", the same as the purchases' transFrom and the campaign's TXN_SRC
    // column.
    ret.setTxnSrc("O");
    ret.setTxnCode("8206");
    ret.setPCode("7606");
    
    // The recalculation inputs copy the purchase's card product, merchant and terminal from
    // initialAwardInput; the amounts set here (1000) are replaced by 100 in every test before
    // refund runs.
    ReCalculateAccuInfo reCalInfo = new ReCalculateAccuInfo();
    reCalInfo.getInputParams().setCardProduct("1111");
    reCalInfo.getInputParams().setTransAmt(1000D);
    reCalInfo.getInputParams().setCreditAuthAmt(1000D);
    reCalInfo.getInputParams().setCreditAuthCode("");
    reCalInfo.getInputParams().setCurrencyCode("");
    reCalInfo.getInputParams().setMerchId("000000000000001");
    reCalInfo.getInputParams().setTermId("00000001");
    // The redeem code equals the TxnCode set on refunds and the reward code equals the TxnCode the
    // purchases are posted with, tying the recalculation to those earlier transactions.
    reCalInfo.getInputParams().setRedeemTxnCode("8206");
    reCalInfo.getInputParams().setRewardTxnCode("8207");
    
    ret.setReCalAccuInfo(reCalInfo);
    
    return ret;
  }

  /**
   * Removes every row for this test program from the campaign tables and commits, so a following
   * initialCampaignInfo inserts into empty keys.
   */
  protected void clearCampaignInfo(Connection conn) throws SQLException {
    String sqlCmd = null;
    // Affects the whole table, not only this program: every program with STATUS '1' becomes 'F',
    // so after the insert below this test program is the only row left with STATUS '1'.
    sqlCmd = "update TB_AWARD_PROG set STATUS='F' where STATUS='1'";
    DbUtil.sqlAction(sqlCmd, conn);
    // Child tables are cleared by PROG_ID alone; a table with no row for the program just deletes
    // nothing.
    sqlCmd = new StringBuilder("delete from TB_AWARD_PROG where PROG_ID='")
        .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_PROG_RULE where PROG_ID='")
        .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_PROG_RULE_CONT where PROG_ID='")
        .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_PROG_QTY_LIMIT where PROG_ID='")
        .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_ACCPG where PROG_ID='")
      .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_CRDPG where PROG_ID='")
      .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_PBNLD where PROG_ID='")
      .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    sqlCmd = new StringBuilder("delete from TB_AWARD_PBNLD_NEG where PROG_ID='")
      .append(progId).append("'").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    
    // Commits all deletes together; if any statement throws, the commit is not reached and the
    // SQLException goes to the caller.
    conn.commit();
    
  }
  /**
   * Inserts the program, one rule, one rule content and one quantity limit row for progId, then
   * commits. If a row already exists, the program is only set back to STATUS '1' and committed
   * instead of failing.
   */
  protected void initialCampaignInfo(Connection conn) throws SQLException {
    String sqlCmd = null;
    // Today's date in yyyyMMdd, used for both start and end of every period with times 000000 to
    // 235959, so the campaign covers only the day the test runs.
    String date = simpleDateFormat.format(Calendar.getInstance().getTime());
    try {
      // Program row with STATUS '1', TXN_SRC 'O', ONUS_FLAG 'N' and ISS_REGION_ID 88600000,
      // matching the values initialAwardInput puts on purchases.
      sqlCmd = new StringBuilder("insert into TB_AWARD_PROG ")
      .append("(PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM, PROG_FOR_WHO, ")
      .append("VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, ")
      .append("STATIC_SDATE, STATIC_EDATE, STATIC_STIME, STATIC_ETIME, ")
      .append("AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, ")
      .append("PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ")
      .append("ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE, CARD_RANGE, ")
      .append("CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, ")
      .append("MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT, PROBABILITY, APPOINT_LIST_RANGE, ")
      .append("MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX, MAX_WHO_CYCLE_AWARD_CNT, ")
      .append("MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID, ")
      .append("MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, NORMAL_APPOINT, ")
      .append("UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, ")
      .append("PAR_GEN_DATE, PAR_GEN_TIME) ")
      .append("values (")
      .append("'").append(progId).append("', 'H', 'N', 'O', 'S', 'C', ")
      .append("'").append(date).append("', ")
      .append("'").append(date).append("', ")
      .append("'000000', '235959', ")
      .append("'").append(date).append("', ")
      .append("'").append(date).append("', ")
      .append("'000000', '235959', ")
      .append("'").append(date).append("', ")
      .append("'").append(date).append("', ")
      .append("'000000', '235959', ")
      .append("'Accumulative Campaign Test', 'O', 'S', '01', ")
      .append("'0', '0', '0', '0', '0', '0', '0', '0', 0, 0, 0, '0', 0, '0', 0, 0, ")
      .append("'1', 'O', 1, '88600000', '0', '0', ")
      .append("'N', 'test', '20071212', '180405', 'ADMIN', '20071212', '181310', '20081002', '181628')").toString();
    // Executed before the child inserts, so a duplicate key here skips the rule, content and limit
    // inserts and goes to the catch.
    DbUtil.sqlAction(sqlCmd, conn);
    
    // Rule 0001 with MIN_CAL_UNIT_VAL 1000 and MULTIPLE_BASIS 1000; the tests' purchases come in
    // pairs of 900 and 100 so each pair sums to 1000 (four purchases total 2000).
    sqlCmd = new StringBuilder("insert into TB_AWARD_PROG_RULE ")
    .append("(PROG_ID, RULE_ID, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, ")
    .append("CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, ")
    .append("MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG, ")
    .append("UPT_USERID, UPT_DATE, UPT_TIME, ")
    .append("APRV_USERID, APRV_DATE, APRV_TIME) values ")
    .append("('")
    .append(progId).append("', '0001', 1000, 999999999999, 0, 'A', 'A', 0, 'M', ")
    .append("1000, 0, '0', '0', '0', 'test', '20071212', '112834', 'ADMIN', '20071212', '112912')").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    
    // Rule content links rule 0001 to bonus id 7199999991 with BONUS_QTY 1 and AMT_PERCENT 1.
    sqlCmd = new StringBuilder("insert into TB_AWARD_PROG_RULE_CONT ")
    .append("(PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, ")
    .append("BONUS_QTY, AMT_PERCENT, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, ")
    .append("APRV_DATE, APRV_TIME) values ")
    .append("('")
    .append(progId).append("', ")
    .append("'0001', '0', '7199999991', '00010101', '99991231', 1, 1, 'test', '20071212', '112834', ")
    .append("'ADMIN', '20071212', '112912')").toString();
    DbUtil.sqlAction(sqlCmd, conn);
    
    // Quantity limit row for the same bonus id as the rule content, with every limit column set to
    // 0.
    sqlCmd = new StringBuilder("insert into TB_AWARD_PROG_QTY_LIMIT ")
    .append("(PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY, WHO_MAX_QTY, ")
    .append("CYCLE_WHO_MAX_QTY, EACH_MAX_QTY, UPT_USERID, UPT_DATE, UPT_TIME, APRV_USERID, ")
    .append("APRV_DATE, APRV_TIME) values ")
    .append("('").append(progId).append("', ")
    .append("'7199999991', 0, '0', 0, 0, 0, 0, 'test', '20071212', '112834', 'ADMIN', '20071212', '112912')")
    .toString();
    DbUtil.sqlAction(sqlCmd, conn);
    
    // Single commit for all four inserts, reached only when none of them threw.
    conn.commit();
    }catch (SQLException sqle){
      // SQLState 23000 is the standard integrity-constraint class; with vendor error code 1 the
      // rows are treated as already present and the program is reactivated instead.
      if("23000".equals(sqle.getSQLState()) && (sqle.getErrorCode()==1)){
        sqlCmd = new StringBuilder("update TB_AWARD_PROG set STATUS='1' where PROG_ID='")
        .append(progId).append("'").toString();
        DbUtil.sqlAction(sqlCmd, conn);
        conn.commit();
        System.out.println("don't care duplicate");
      }else{
        // Any other SQL failure is rethrown to the test, where the catch prints it.
        throw sqle;
      }
    }
  }
  
  /**
   * Posts 900, 100, 900 and 100 (invoices ending 1 to 4, 2000 in total), then refunds 100 from
   * invoice 2 and 100 from invoice 4, leaving 1800, and prints the award content of the
   * recalculation after the second refund.
   */
  public final void testCase1() throws Exception {
    try {
      // Connection and service are acquired inside the try so that failures here are printed by
      // the catch; finally still runs close and destory.
      dbService = DBService.getDBService();
      conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
      
      // Must precede initialCampaignInfo so the program rows are inserted fresh rather than
      // hitting the duplicate path.
      clearCampaignInfo(conn);
      initialCampaignInfo(conn);
      
      // One AwardExtend and one AwardOutput serve all four purchases; the output object is not
      // reset between calls.
      AwardExtend awardExtend = new AwardExtend();
      AwardOutput awardOutput = new AwardOutput();
      AwardInput awardInput = new AwardInput();
      
      // set original input
      initialAwardInput(awardInput);
      // Every purchase in this test uses process code 7607 and transaction code 8207, the reward
      // code set in getInitialOrigialTxnInfo.
      awardInput.setPCode("7607");
      awardInput.setTxnCode("8207");
      // First purchase: 900, below the rule's 1000 MIN_CAL_UNIT_VAL on its own.
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000001");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      // Second purchase: 100, bringing the running total for the card to 900 + 100 = 1000.
      awardInput.setTransAmt(100D);
      awardInput.setCreditAuthAmt(100D);
      awardInput.setLmsInvoiceNo("999990000002");
      
      // Kept so the refund of invoice 2 can name the original transaction's date and time.
      String txn2TransDate = UsefulAPI.getCurrentDate();
      String txn2TransTime = UsefulAPI.getCurrentTimeToSecond();
      awardInput.setTransDate(txn2TransDate);
      awardInput.setTransTime(txn2TransTime);
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      // Third purchase, 900, running total 1900.
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000003");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      // Fourth purchase, 100, running total 2000.
      awardInput.setTransAmt(100D);
      awardInput.setCreditAuthAmt(100D);
      awardInput.setLmsInvoiceNo("999990000004");
      
      // Saved for the refund of invoice 4 below.
      String txn4TransDate = UsefulAPI.getCurrentDate();
      String txn4TransTime = UsefulAPI.getCurrentTimeToSecond();
      awardInput.setTransDate(txn4TransDate);
      awardInput.setTransTime(txn4TransTime);
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      // refund txn
      OriginalTransactionInfo origTxnInfo = getInitialOrigialTxnInfo();
      // Refunds carry process code 7606 and transaction code 8206, the redeem code in the
      // recalculation inputs.
      origTxnInfo.setPCode("7606");
      origTxnInfo.setTxnCode("8206");
      // The invoice being refunded is 2 (the 100 purchase); the refund itself gets invoice 5.
      origTxnInfo.setLmsInvoiceNo("999990000002");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000005");
      
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      // Points the refund at the second purchase's recorded date and time.
      origTxnInfo.setOrigTransDate(txn2TransDate);
      origTxnInfo.setOrigTransTime(txn2TransTime);
      // Refunds the full 100 of invoice 2, so the accumulated total drops from 2000 to 1900.
      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      
      // Fills the output params of origTxnInfo's ReCalculateAccuInfo, which the checks below read.
      awardExtend.refund(conn, origTxnInfo);
      
      // The same origTxnInfo is reused for the second refund; only invoice numbers, dates and
      // amounts are reset, and its output params are not cleared first.
      origTxnInfo.setPCode("7606");
      origTxnInfo.setTxnCode("8206");
      origTxnInfo.setLmsInvoiceNo("999990000004");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000006");
      
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      // Points the second refund at the fourth purchase's recorded date and time.
      origTxnInfo.setOrigTransDate(txn4TransDate);
      origTxnInfo.setOrigTransTime(txn4TransTime);
      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      
      // After this refund 2000 - 100 - 100 = 1800 remains accumulated; the print below shows
      // whatever the recalculation left in the shared output params.
      awardExtend.refund(conn, origTxnInfo);
      
      /****************Check Re-Cal Accu Result****************/
      System.out.println("============ Case 1 #6 ========================");
      // Reads the award side of the recalculation output; each AwardContent holds a list of
      // PointCoupon entries.
      ReCalculateAccuInfo.OutputParams op = origTxnInfo.getReCalAccuInfo()
          .getOutputParams();
      // Each level is null-checked and prints a message instead of throwing; an empty coupon list
      // prints nothing.
      if (op != null){
        LinkedList<AwardContent> awardCountList = op.getAwardContent();
        if (awardCountList != null && awardCountList.size() > 0){
          // Prints bonus id, quantity, start date and end date for every non-null coupon of every
          // award entry, in list order.
          for (int i=0; i<awardCountList.size(); i++){
            AwardContent awardCnt = awardCountList.get(i);
            if (awardCnt != null){
              LinkedList<PointCoupon> pointCouponList = awardCnt.getPointCouponList();
              if (pointCouponList != null && pointCouponList.size() > 0){
                for (int j=0; j<pointCouponList.size(); j++){
                  PointCoupon pc = pointCouponList.get(j);
                  if (pc != null){
                    System.out.println(new StringBuilder("BonusId = ")
                        .append(pc.getId()).toString());
                    System.out.println(new StringBuilder("Qty = ")
                        .append(pc.getQty()).toString());
                    System.out.println(new StringBuilder("Sdate = ")
                        .append(pc.getStartDate()).toString());
                    System.out.println(new StringBuilder("Edate = ")
                        .append(pc.getEndDate()).toString());
                  }
                }
              }
            }else{
              // Printed when the AwardContent entry itself is null.
              System.out.println("pointCouponList is Null !!");
            }
          }
        }else{
          System.out.println("awardCountList is Null !!");
        }
      }else{
        System.out.println("OutputParams is Null !!");
      }
    } catch (Exception e) {
      // Exceptions, including assertion-free failures from AwardExtend, are printed to stdout, so
      // the test method itself does not fail on them.
      e.printStackTrace(System.out);
    } finally {
      // Closes the connection, then destroys the service; both run even if an earlier step threw.
      dbService.close(conn);
      dbService.destory();
    }
  }

  /**
   * Same purchases and refunds as testCase1, except that the refunds do not set an original
   * transaction date or time, followed by a reversal of the second refund and a print of the
   * redeem content it produces.
   */
  public final void testCase1_Reversal() throws Exception {
    try {
      dbService = DBService.getDBService();
      conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
      
      clearCampaignInfo(conn);
      initialCampaignInfo(conn);
      
      AwardExtend awardExtend = new AwardExtend();
      AwardOutput awardOutput = new AwardOutput();
      AwardInput awardInput = new AwardInput();
      
      // set original input
      initialAwardInput(awardInput);
      awardInput.setPCode("7607");
      awardInput.setTxnCode("8207");
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000001");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      // Purchases 900, 100, 900, 100 as in testCase1, but no date/time values are saved for the
      // refunds.
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      awardInput.setTransAmt(100D);
      awardInput.setCreditAuthAmt(100D);
      awardInput.setLmsInvoiceNo("999990000002");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000003");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      awardInput.setTransAmt(100D);
      awardInput.setCreditAuthAmt(100D);
      awardInput.setLmsInvoiceNo("999990000004");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      // refund txn
      OriginalTransactionInfo origTxnInfo = getInitialOrigialTxnInfo();
      // Refund of invoice 2 as invoice 5, amount 100.
      origTxnInfo.setPCode("7606");
      origTxnInfo.setTxnCode("8206");
      origTxnInfo.setLmsInvoiceNo("999990000002");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000005");
      
      // Only the refund's own date/time is set here; origTransDate and origTransTime are left as
      // getInitialOrigialTxnInfo built them.
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      
      awardExtend.refund(conn, origTxnInfo);
      
      origTxnInfo.setPCode("7606");
      origTxnInfo.setTxnCode("8206");
      origTxnInfo.setLmsInvoiceNo("999990000004");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000006");
      
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      
      // Second refund, invoice 4 as invoice 6, amount 100; the award content it leaves is printed
      // below as step 6.
      awardExtend.refund(conn, origTxnInfo);

      /****************Check Re-Cal Accu Result****************/
      System.out.println("============ Case 1 #6 ========================");
      ReCalculateAccuInfo.OutputParams op = origTxnInfo.getReCalAccuInfo()
          .getOutputParams();
      if (op != null){
        LinkedList<AwardContent> awardCountList = op.getAwardContent();
        if (awardCountList != null && awardCountList.size() > 0){
          for (int i=0; i<awardCountList.size(); i++){
            AwardContent awardCnt = awardCountList.get(i);
            if (awardCnt != null){
              LinkedList<PointCoupon> pointCouponList = awardCnt.getPointCouponList();
              if (pointCouponList != null && pointCouponList.size() > 0){
                for (int j=0; j<pointCouponList.size(); j++){
                  PointCoupon pc = pointCouponList.get(j);
                  if (pc != null){
                    System.out.println(new StringBuilder("BonusId = ")
                        .append(pc.getId()).toString());
                    System.out.println(new StringBuilder("Qty = ")
                        .append(pc.getQty()).toString());
                    System.out.println(new StringBuilder("Sdate = ")
                        .append(pc.getStartDate()).toString());
                    System.out.println(new StringBuilder("Edate = ")
                        .append(pc.getEndDate()).toString());
                  }
                }
              }
            }else{
              System.out.println("pointCouponList is Null !!");
            }
          }
        }else{
          System.out.println("awardCountList is Null !!");
        }
      }else{
        System.out.println("OutputParams is Null !!");
      }
      
      // reverse rollback 8206
      origTxnInfo.setPCode("7606");
      // Reversal targets the same refund pair as the second refund: invoice 4 refunded as invoice
      // 6.
      origTxnInfo.setTxnCode("8206");
      origTxnInfo.setLmsInvoiceNo("999990000004");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000006");
      
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      // Both content lists are cleared before the reversal, so anything non-null printed
      // afterwards was set by refundReversal.
      origTxnInfo.getReCalAccuInfo().getOutputParams().setAwardContent(null);
      origTxnInfo.getReCalAccuInfo().getOutputParams().setRedeemContent(null);

      // Reverses the second refund using the same origTxnInfo; its result is read from the redeem
      // content list.
      awardExtend.refundReversal(conn, origTxnInfo);
      
      /****************Check Re-Cal Accu Result****************/
      System.out.println("============ Case 1 #7 ========================");
      // Re-reads the output params after the reversal.
      op = origTxnInfo.getReCalAccuInfo()
          .getOutputParams();
      if (op != null){
        // The size is printed first, then every coupon of every non-null redeem entry, as in the
        // award print.
        LinkedList<AwardContent> redeemCountList = op.getRedeemContent();
        if (redeemCountList != null && redeemCountList.size() > 0){System.out.println(
            new StringBuilder("redeemCountList size = ").append(redeemCountList.size()).toString());
          for (int i=0; i<redeemCountList.size(); i++){
            AwardContent redeemCnt = redeemCountList.get(i);
            if (redeemCnt != null){
              LinkedList<PointCoupon> pointCouponList = redeemCnt.getPointCouponList();
              if (pointCouponList != null && pointCouponList.size() > 0){
                for (int j=0; j<pointCouponList.size(); j++){
                  PointCoupon pc = pointCouponList.get(j);
                  if (pc != null){
                    System.out.println(new StringBuilder("BonusId = ")
                        .append(pc.getId()).toString());
                    System.out.println(new StringBuilder("Qty = ")
                        .append(pc.getQty()).toString());
                    System.out.println(new StringBuilder("Sdate = ")
                        .append(pc.getStartDate()).toString());
                    System.out.println(new StringBuilder("Edate = ")
                        .append(pc.getEndDate()).toString());
                  }
                }
              }
            }else{
              System.out.println("pointCouponList is Null !!");
            }
          }
        }else{
          System.out.println("redeemCountList is Null !!");
        }
      }else{
        System.out.println("OutputParams is Null !!");
      }
    } catch (Exception e) {
      e.printStackTrace(System.out);
    } finally {
      dbService.close(conn);
      dbService.destory();
    }
  }
  
  /**
   * Posts 900, 100, 900 and 100, refunds 100 from invoice 1 and 100 from invoice 3 (each a 900
   * purchase, so partial refunds), printing the redeem content after each, then posts one more 900
   * purchase and prints the award content from the shared AwardOutput.
   */
  public final void testCase2() throws Exception {
    try {
      dbService = DBService.getDBService();
      conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
      
      clearCampaignInfo(conn);
      initialCampaignInfo(conn);
      
      AwardExtend awardExtend = new AwardExtend();
      AwardOutput awardOutput = new AwardOutput();
      AwardInput awardInput = new AwardInput();
      
      // set original input
      initialAwardInput(awardInput);
      awardInput.setPCode("7607");
      awardInput.setTxnCode("8207");
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000001");

      // Kept so the refund of invoice 1 can reference the first purchase.
      String txn1TransDate = UsefulAPI.getCurrentDate();
      String txn1TransTime = UsefulAPI.getCurrentTimeToSecond();
      awardInput.setTransDate(txn1TransDate);
      awardInput.setTransTime(txn1TransTime);
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      awardInput.setTransAmt(100D);
      awardInput.setCreditAuthAmt(100D);
      awardInput.setLmsInvoiceNo("999990000002");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000003");
      // Kept so the refund of invoice 3 can reference the third purchase.
      String txn3TransDate = UsefulAPI.getCurrentDate();
      String txn3TransTime = UsefulAPI.getCurrentTimeToSecond();
      awardInput.setTransDate(txn3TransDate);
      awardInput.setTransTime(txn3TransTime);
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      awardInput.setTransAmt(100D);
      awardInput.setCreditAuthAmt(100D);
      awardInput.setLmsInvoiceNo("999990000004");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      // refund txn
      OriginalTransactionInfo origTxnInfo = getInitialOrigialTxnInfo();
      origTxnInfo.setPCode("7606");
      origTxnInfo.setTxnCode("8206");
      // Refunds invoice 1 as invoice 5; the amount below is 100 of that 900 purchase, so the total
      // drops from 2000 to 1900.
      origTxnInfo.setLmsInvoiceNo("999990000001");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000005");
      
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      
      // Original date/time of the first purchase, saved before it was posted.
      origTxnInfo.setOrigTransDate(txn1TransDate);
      origTxnInfo.setOrigTransTime(txn1TransTime);

      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      
      // The redeem content it leaves is printed as step 5.
      awardExtend.refund(conn, origTxnInfo);
      
      /****************Check Re-Cal Accu Result****************/
      System.out.println("============ Case 2 #5 ========================");
      ReCalculateAccuInfo.OutputParams op = origTxnInfo.getReCalAccuInfo()
          .getOutputParams();
      if (op != null){
        // Prints the redeem side; the message in the else branch reads awardCountList although
        // this list is the redeem content.
        LinkedList<AwardContent> redeemCountList = op.getRedeemContent();
        if (redeemCountList != null && redeemCountList.size() > 0){
          for (int i=0; i<redeemCountList.size(); i++){
            AwardContent redeemCnt = redeemCountList.get(i);
            if (redeemCnt != null){
              LinkedList<PointCoupon> pointCouponList = redeemCnt.getPointCouponList();
              if (pointCouponList != null && pointCouponList.size() > 0){
                for (int j=0; j<pointCouponList.size(); j++){
                  PointCoupon pc = pointCouponList.get(j);
                  if (pc != null){
                    System.out.println(new StringBuilder("BonusId = ")
                        .append(pc.getId()).toString());
                    System.out.println(new StringBuilder("Qty = ")
                        .append(pc.getQty()).toString());
                    System.out.println(new StringBuilder("Sdate = ")
                        .append(pc.getStartDate()).toString());
                    System.out.println(new StringBuilder("Edate = ")
                        .append(pc.getEndDate()).toString());
                  }
                }
              }
            }else{
              System.out.println("pointCouponList is Null !!");
            }
          }
        }else{
          System.out.println("awardCountList is Null !!");
        }
      }else{
        System.out.println("OutputParams is Null !!");
      }
      
      // Clears both lists on the shared output params before the next refund, so step 6 prints
      // only what that refund sets.
      op.setAwardContent(null);
      op.setRedeemContent(null);
      
      origTxnInfo.setPCode("7606");
      origTxnInfo.setTxnCode("8206");
      // Refunds invoice 3 as invoice 6, another 100 from a 900 purchase: 1900 - 100 = 1800
      // accumulated.
      origTxnInfo.setLmsInvoiceNo("999990000003");
      origTxnInfo.setRefundCancelLmsInvoiceNo("999990000006");
      
      origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
      origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      
      origTxnInfo.setOrigTransDate(txn3TransDate);
      origTxnInfo.setOrigTransTime(txn3TransTime);

      origTxnInfo.getReCalAccuInfo().getInputParams().setTransAmt(100D);
      origTxnInfo.getReCalAccuInfo().getInputParams().setCreditAuthAmt(100D);
      
      // Fills the same output params object that was just cleared.
      awardExtend.refund(conn, origTxnInfo);
      
      /****************Check Re-Cal Accu Result****************/
      System.out.println("============ Case 2 #6 ========================");
      op = origTxnInfo.getReCalAccuInfo()
          .getOutputParams();
      if (op != null){
        LinkedList<AwardContent> redeemCountList = op.getRedeemContent();
        if (redeemCountList != null && redeemCountList.size() > 0){
          for (int i=0; i<redeemCountList.size(); i++){
            AwardContent redeemCnt = redeemCountList.get(i);
            if (redeemCnt != null){
              LinkedList<PointCoupon> pointCouponList = redeemCnt.getPointCouponList();
              if (pointCouponList != null && pointCouponList.size() > 0){
                for (int j=0; j<pointCouponList.size(); j++){
                  PointCoupon pc = pointCouponList.get(j);
                  if (pc != null){
                    System.out.println(new StringBuilder("BonusId = ")
                        .append(pc.getId()).toString());
                    System.out.println(new StringBuilder("Qty = ")
                        .append(pc.getQty()).toString());
                    System.out.println(new StringBuilder("Sdate = ")
                        .append(pc.getStartDate()).toString());
                    System.out.println(new StringBuilder("Edate = ")
                        .append(pc.getEndDate()).toString());
                  }
                }
              }
            }else{
              System.out.println("pointCouponList is Null !!");
            }
          }
        }else{
          System.out.println("awardCountList is Null !!");
        }
      }else{
        System.out.println("OutputParams is Null !!");
      }
      
      // Cleared again so the shared ReCalculateAccuInfo carries no redeem or award content from
      // the refunds.
      op.setAwardContent(null);
      op.setRedeemContent(null);
      
      // New 900 purchase as invoice 7, on the same card, after both refunds: 1800 + 900 = 2700 in
      // total.
      awardInput.setTransAmt(900D);
      awardInput.setCreditAuthAmt(900D);
      awardInput.setLmsInvoiceNo("999990000007");
      
      awardInput.setTransDate(UsefulAPI.getCurrentDate());
      awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
      // Uses the same AwardOutput as the four earlier purchases, which was never reset.
      awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
      
      /****************Check Re-Cal Accu Result****************/
      System.out.println("============ Case 2 #7 ========================");
      // Reads the award list from the purchase output rather than from the recalculation output.
      LinkedList<AwardContent> awardCountList = awardOutput.getAwardContentList();
      if (awardCountList != null && awardCountList.size() > 0){
        for (int i=0; i<awardCountList.size(); i++){
          AwardContent awardCnt = awardCountList.get(i);
          if (awardCnt != null){
            LinkedList<PointCoupon> pointCouponList = awardCnt.getPointCouponList();
            if (pointCouponList != null && pointCouponList.size() > 0){
              for (int j=0; j<pointCouponList.size(); j++){
                PointCoupon pc = pointCouponList.get(j);
                if (pc != null){
                  System.out.println(new StringBuilder("BonusId = ")
                      .append(pc.getId()).toString());
                  System.out.println(new StringBuilder("Qty = ")
                      .append(pc.getQty()).toString());
                  System.out.println(new StringBuilder("Sdate = ")
                      .append(pc.getStartDate()).toString());
                  System.out.println(new StringBuilder("Edate = ")
                      .append(pc.getEndDate()).toString());
                }
              }
            }
          }else{
            System.out.println("pointCouponList is Null !!");
          }
        }
      }else{
        System.out.println("awardCountList is Null !!");
      }
    } catch (Exception e) {
      // As in the other tests, failures are printed and the method returns normally.
      e.printStackTrace(System.out);
    } finally {
      // Runs even when the try threw, closing the connection before destroying the service.
      dbService.close(conn);
      dbService.destory();
    }
  }
}
