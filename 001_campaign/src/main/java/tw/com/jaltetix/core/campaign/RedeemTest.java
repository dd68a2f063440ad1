/*
 * Unit tests for the bonus-product redemption match in RedeemExtend, run against a live database
 * reached through DBService. Each test first calls its initCaseNData method. That method replaces
 * the rows whose PROG_ID starts with UT in four redemption tables, and then builds the shared
 * redeemInput with card, customer and transaction data. The test then opens its own connection and
 * passes that input to matchBonusProductRedeem. It prints the RedeemOutput fields and asserts only
 * that the method returned true. The three cases differ in the inserted rule rows and, in case 3,
 * in the amounts.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.service.db.DBService;

/**
 * Extends the JUnit 3 TestCase, so every public void method whose name starts with test is run as
 * a separate test case.
 */
public class RedeemTest extends TestCase {

    /**
     * Shared between an init method and its test: it stays null until an initCaseNData method
     * assigns a fresh RedeemInput, so each test must call its init method before using it.
     */
    RedeemInput redeemInput;

    /**
     * JUnit 3 uses the name passed to TestCase to pick which test method this instance runs.
     */
    public RedeemTest(String name) {
        super(name);
    }

    /**
     * Only delegates to TestCase; no fixture is built here, which is why each test method calls
     * its own init method.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Case 1 fixture: one program, one rule whose allowed redeem value is fixed at 500, one rule
     * detail row on a single BONUS_ID, and one product code.
     */
    public void initCase1Data() throws Exception {
        // 產生 Partener Program, Rule, Bonus Data
        DBService dbs = null;
        Connection conn = null;
        try {
            // This connection is used only for writing fixture rows; the test method later opens a
            // separate one for the match call.
            dbs = DBService.getDBService();
            conn = dbs.getConnection("owner");
            String sql;

            // 參數檔 & 明細 Delete
            sql = "delete from TB_REDEEM_PROG where PROG_ID like 'UT%'";
            // Clears leftovers from earlier runs by the UT prefix in all four tables, so the
            // inserts below do not meet existing rows with the same keys.
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_REDEEM_PROG_RULE where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_REDEEM_PROG_RULE_CON where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_PROG_PRODUCT where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);

            // Commits the deletes as their own transaction; if an insert below fails, the tables
            // stay emptied of UT rows rather than half-filled.
            conn.commit();

            // 參數檔
            sql = "insert into TB_REDEEM_PROG " +
                    "(PROG_ID, TXN_SRC, PROG_FOR_WHO, REDEEM_SDATE, REDEEM_EDATE, REDEEM_STIME, REDEEM_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, APPOINT_LIST_RANGE, REDEEM_CNT_REACH_MAX, MAX_CYCLE_REDEEM_CNT, CYCLE_REDEEM_CNT_REACH_MAX, MAX_WHO_REDEEM_CNT, MAX_WHO_CYCLE_REDEEM_CNT, STATUS, ALL_ONLY, ISS_REGION_ID, REDEEM_CAMPAIGN_FLAG, MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, ONLY_PRIORITY, CAMPAIGN_TYPE) " +
                    "values ('UT0000000001', 'O', 'C', '20080601', '20990631', '000000', '235959', 'Bonus Product Unit Test', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, '0', 0, 0, '1', 'A', '12345678', '1', '0', '0', 0, '02')";
            // The values are chosen to line up with the input built below: TXN_SRC 'O' equals
            // TransFrom "O", ISS_REGION_ID '12345678' equals the card's IssRegionId, and
            // REDEEM_SDATE 20080601 is before the TransDate 20080610.
            dbs.sqlAction(sql, conn);

            // 參數檔 Rule
            sql = "insert into TB_REDEEM_PROG_RULE " +
                    "(PROG_ID, RULE_ID, RULE_DESC, CAL_UNIT, MIN_ALLOW_REDEEM_VAL, MAX_ALLOW_REDEEM_VAL, AMT_MULTIPLE_PERCENT, AMT_MULTIPLE_BASIS, AMT_MULTIPLE_VAL, MAX_AMT_MULTIPLE, AMT_PERCENT_VAL, MAX_AMT_PERCENT, PRIORITY, PRODUCT_RANGE, CARRY_FLAG) " +
                    "values ('UT0000000001', '0001', 'Bonus Product Redeem', 'T', 500, 500, 'M', 0, 0, 0, 0, 0, '0', '1', '0')";
            // MIN_ALLOW_REDEEM_VAL and MAX_ALLOW_REDEEM_VAL are both 500, the same figure that is
            // set below as TransAmt and CreditAuthAmt.
            dbs.sqlAction(sql, conn);

            // RULE 明細
            sql = "insert into TB_REDEEM_PROG_RULE_CON " +
                    "(PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT, POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY) " +
                    "values ('UT0000000001', '0001', '01', '1299999901', 'M', 1, 5000, 0, 0)";
            // A single detail row under rule 0001 with SERNO 01 and POINT_MULTIPLE_VAL 5000; case
            // 2 splits this into two rows.
            dbs.sqlAction(sql, conn);


            // Redeem 對象參數檔
            sql = "insert into TB_PROG_PRODUCT " +
                    "(PROG_ID, RULE_ID, PROD_CODE)" +
                    " values ('UT0000000001', '0001', 'NSR500')";
            // Ties rule 0001 to product NSR500, the same code later set through setProdCode on the
            // input.
            dbs.sqlAction(sql, conn);

            // Commit
            conn.commit();

        } catch (Exception e) {
            // Rethrows unchanged, so a database error fails the test while the finally block still
            // releases resources.
            throw e;
        } finally {
            // Guarded because getDBService may have thrown before dbs was assigned; close and
            // destory run in that order on every other path.
            if (dbs != null) {
                dbs.close(conn);
                dbs.destory();
            }
        }

        // 設定卡片資料
        CardInfo cardInfo = new CardInfo();
        // The card data is built only after the database work completes, and is attached to
        // redeemInput further down.
        cardInfo.setCardNo("112233445566778899");
        cardInfo.setExpiryDate("20991231");
        cardInfo.setIssRegionId("12345678");
        cardInfo.setIssMemId("50010001");
        cardInfo.setCardholderId("F111111111");
        cardInfo.setAcctId("F111111111");
        cardInfo.setCardProduct("1199");
        cardInfo.setCreditActiveDate("20080505");
        cardInfo.setActiveDate("20080505");
        cardInfo.setApprovalDate("20080430");
        cardInfo.setCreditCardNo("1234543218958463");
        cardInfo.setCreditExpiryDate("20991231");
        cardInfo.setPrimaryCard("1");
        cardInfo.setCardLevel("P");
        cardInfo.setCardPlan("V");
        cardInfo.setCardWithHyloyalApplet("N");


        // 客戶資料
        CustInfo custInfo = new CustInfo();
        // CustId and PersonId repeat the card's CardholderId and AcctId value F111111111, so card
        // and customer describe the same holder.
        custInfo.setCustId("F111111111");
        custInfo.setPersonId("F111111111");
        custInfo.setCustLevel("V");
        custInfo.setGender("M");
        custInfo.setBirthday("19890101");
        custInfo.setMarriage("0");
        custInfo.setUd1("P");

        // 設定交易資料
        redeemInput = new RedeemInput();
        // Replaces any input left over from a previous test, so no value carries over between
        // cases.
        redeemInput.setLmsInvoiceNo("000000999999");
        redeemInput.setAcquireId("50010001");
        redeemInput.setMerchId("005047687871411");
        // MerchGroupId is set to an empty string rather than left unset.
        redeemInput.setMerchGroupId("");
        redeemInput.setTermId("00000074");
        redeemInput.setStoreCounterId("33333333");
        // Date and time use yyyyMMdd and HHmmss strings, the same formats as the program's
        // REDEEM_SDATE and REDEEM_STIME/REDEEM_ETIME columns (000000 to 235959).
        redeemInput.setTransDate("20080610");
        redeemInput.setTransTime("100000");
        redeemInput.setPCode("7777");
        redeemInput.setTxnCode("7777");
        // Both amounts are 500, equal to the rule's MIN and MAX allowed redeem value; case 3
        // overrides both to 0 after init.
        redeemInput.setCreditAuthAmt(500D);
        redeemInput.setCreditAuthCode("");
        redeemInput.setTransAmt(500D);
        redeemInput.setProdQty(1D);
        // Must equal PROD_CODE in the TB_PROG_PRODUCT row inserted above for this input to refer
        // to the configured product.
        redeemInput.setProdCode("NSR500");
        redeemInput.setTransFrom("O");
        // The card and customer objects are linked into the input here; they are not written to
        // any table.
        redeemInput.setRedeemCardInfo(cardInfo);          // 設定卡片資料
        redeemInput.setRedeemCustInfo(custInfo);          // 設定客戶資料
        redeemInput.setCurrencyCode("901");
        redeemInput.setCountryCode("158");
    }

    /**
     * Case 2 fixture: the same program, rule and product as case 1, but with two rule detail rows,
     * so one rule covers two BONUS_IDs.
     */
    public void initCase2Data() throws Exception {
        // 產生 Partener Program, Rule, Bonus Data
        DBService dbs = null;
        Connection conn = null;
        try {
            dbs = DBService.getDBService();
            conn = dbs.getConnection("owner");
            String sql;

            // 參數檔 & 明細 Delete
            sql = "delete from TB_REDEEM_PROG where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_REDEEM_PROG_RULE where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_REDEEM_PROG_RULE_CON where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_PROG_PRODUCT where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);

            // As in case 1, the deletes are committed before any insert starts.
            conn.commit();

            // 參數檔
            sql = "insert into TB_REDEEM_PROG " +
                    "(PROG_ID, TXN_SRC, PROG_FOR_WHO, REDEEM_SDATE, REDEEM_EDATE, REDEEM_STIME, REDEEM_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, APPOINT_LIST_RANGE, REDEEM_CNT_REACH_MAX, MAX_CYCLE_REDEEM_CNT, CYCLE_REDEEM_CNT_REACH_MAX, MAX_WHO_REDEEM_CNT, MAX_WHO_CYCLE_REDEEM_CNT, STATUS, ALL_ONLY, ISS_REGION_ID, REDEEM_CAMPAIGN_FLAG, MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, ONLY_PRIORITY, CAMPAIGN_TYPE) " +
                    "values ('UT0000000001', 'O', 'C', '20080601', '20990631', '000000', '235959', 'Bonus Product Unit Test', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, '0', 0, 0, '1', 'A', '12345678', '1', '0', '0', 0, '02')";
            dbs.sqlAction(sql, conn);

            // 參數檔 Rule
            sql = "insert into TB_REDEEM_PROG_RULE " +
                    "(PROG_ID, RULE_ID, RULE_DESC, CAL_UNIT, MIN_ALLOW_REDEEM_VAL, MAX_ALLOW_REDEEM_VAL, AMT_MULTIPLE_PERCENT, AMT_MULTIPLE_BASIS, AMT_MULTIPLE_VAL, MAX_AMT_MULTIPLE, AMT_PERCENT_VAL, MAX_AMT_PERCENT, PRIORITY, PRODUCT_RANGE, CARRY_FLAG) " +
                    "values ('UT0000000001', '0001', 'Bonus Product Redeem', 'T', 500, 500, 'M', 0, 0, 0, 0, 0, '0', '1', '0')";
            dbs.sqlAction(sql, conn);

            // RULE 明細
            sql = "insert into TB_REDEEM_PROG_RULE_CON " +
                    "(PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT, POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY) " +
                    "values ('UT0000000001', '0001', '01', '1299999901', 'M', 1, 3000, 0, 0)";
            // First detail row: SERNO 01, BONUS_ID ending 01, POINT_MULTIPLE_VAL 3000.
            dbs.sqlAction(sql, conn);

             // RULE 明細
            sql = "insert into TB_REDEEM_PROG_RULE_CON " +
                    "(PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT, POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY) " +
                    "values ('UT0000000001', '0001', '02', '1299999902', 'M', 1, 1000, 0, 0)";
            // Second detail row: SERNO 02 keeps the key distinct from row 01 under the same
            // PROG_ID and RULE_ID, with BONUS_ID ending 02 and POINT_MULTIPLE_VAL 1000.
            dbs.sqlAction(sql, conn);


            // Redeem 對象參數檔
            sql = "insert into TB_PROG_PRODUCT " +
                    "(PROG_ID, RULE_ID, PROD_CODE)" +
                    " values ('UT0000000001', '0001', 'NSR500')";
            dbs.sqlAction(sql, conn);

            // Commit
            conn.commit();

        } catch (Exception e) {
            throw e;
        } finally {
            if (dbs != null) {
                dbs.close(conn);
                // destory runs after close, so the connection is handed back before the service
                // object is torn down.
                dbs.destory();
            }
        }

        // 設定卡片資料
        CardInfo cardInfo = new CardInfo();
        cardInfo.setCardNo("112233445566778899");
        cardInfo.setExpiryDate("20991231");
        cardInfo.setIssRegionId("12345678");
        cardInfo.setIssMemId("50010001");
        cardInfo.setCardholderId("F111111111");
        cardInfo.setAcctId("F111111111");
        cardInfo.setCardProduct("1199");
        cardInfo.setCreditActiveDate("20080505");
        cardInfo.setActiveDate("20080505");
        cardInfo.setApprovalDate("20080430");
        cardInfo.setCreditCardNo("1234543218958463");
        cardInfo.setCreditExpiryDate("20991231");
        cardInfo.setPrimaryCard("1");
        cardInfo.setCardLevel("P");
        cardInfo.setCardPlan("V");
        cardInfo.setCardWithHyloyalApplet("N");

        // 客戶資料
        CustInfo custInfo = new CustInfo();
        custInfo.setCustId("F111111111");
        custInfo.setPersonId("F111111111");
        custInfo.setCustLevel("V");
        custInfo.setGender("M");
        custInfo.setBirthday("19890101");
        custInfo.setMarriage("0");
        custInfo.setUd1("P");

        // 設定交易資料
        redeemInput = new RedeemInput();
        redeemInput.setLmsInvoiceNo("000000999999");
        redeemInput.setAcquireId("50010001");
        redeemInput.setMerchId("005047687871411");
        redeemInput.setMerchGroupId("");
        redeemInput.setTermId("00000074");
        redeemInput.setStoreCounterId("33333333");
        redeemInput.setTransDate("20080610");
        redeemInput.setTransTime("100000");
        redeemInput.setPCode("7777");
        redeemInput.setTxnCode("7777");
        redeemInput.setCreditAuthAmt(500D);
        redeemInput.setCreditAuthCode("");
        redeemInput.setTransAmt(500D);
        redeemInput.setProdQty(1D);
        redeemInput.setProdCode("NSR500");
        redeemInput.setTransFrom("O");
        redeemInput.setRedeemCardInfo(cardInfo);          // 設定卡片資料
        redeemInput.setRedeemCustInfo(custInfo);          // 設定客戶資料
        redeemInput.setCurrencyCode("901");
        redeemInput.setCountryCode("158");
    }

    /**
     * Case 3 fixture: a single detail row like case 1, but with the rule's allowed redeem values
     * set to 0, to pair with the zero amounts set in the test.
     */
    public void initCase3Data() throws Exception {
        // 產生 Partener Program, Rule, Bonus Data
        DBService dbs = null;
        Connection conn = null;
        try {
            dbs = DBService.getDBService();
            conn = dbs.getConnection("owner");
            String sql;

            // 參數檔 & 明細 Delete
            sql = "delete from TB_REDEEM_PROG where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_REDEEM_PROG_RULE where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_REDEEM_PROG_RULE_CON where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);
            sql = "delete from TB_PROG_PRODUCT where PROG_ID like 'UT%'";
            dbs.sqlAction(sql, conn);

            conn.commit();

            // 參數檔
            sql = "insert into TB_REDEEM_PROG " +
                    "(PROG_ID, TXN_SRC, PROG_FOR_WHO, REDEEM_SDATE, REDEEM_EDATE, REDEEM_STIME, REDEEM_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, APPOINT_LIST_RANGE, REDEEM_CNT_REACH_MAX, MAX_CYCLE_REDEEM_CNT, CYCLE_REDEEM_CNT_REACH_MAX, MAX_WHO_REDEEM_CNT, MAX_WHO_CYCLE_REDEEM_CNT, STATUS, ALL_ONLY, ISS_REGION_ID, REDEEM_CAMPAIGN_FLAG, MERCH_USER_DEFINE_RANGE, TERM_USER_DEFINE_RANGE, ONLY_PRIORITY, CAMPAIGN_TYPE) " +
                    "values ('UT0000000001', 'O', 'C', '20080601', '20990631', '000000', '235959', 'Bonus Product Unit Test', 'O', 'S', '01', '0', '0', '0', '0', '0', '0', '0', '0', 0, '0', 0, 0, '1', 'A', '12345678', '1', '0', '0', 0, '02')";
            dbs.sqlAction(sql, conn);

            // 參數檔 Rule
            sql = "insert into TB_REDEEM_PROG_RULE " +
                    "(PROG_ID, RULE_ID, RULE_DESC, CAL_UNIT, MIN_ALLOW_REDEEM_VAL, MAX_ALLOW_REDEEM_VAL, AMT_MULTIPLE_PERCENT, AMT_MULTIPLE_BASIS, AMT_MULTIPLE_VAL, MAX_AMT_MULTIPLE, AMT_PERCENT_VAL, MAX_AMT_PERCENT, PRIORITY, PRODUCT_RANGE, CARRY_FLAG) " +
                    "values ('UT0000000001', '0001', 'Bonus Product Redeem', 'T', 0, 0, 'M', 0, 0, 0, 0, 0, '0', '1', '0')";
            // MIN_ALLOW_REDEEM_VAL and MAX_ALLOW_REDEEM_VAL are both 0 here, instead of 500 as in
            // cases 1 and 2.
            dbs.sqlAction(sql, conn);

            // RULE 明細
            sql = "insert into TB_REDEEM_PROG_RULE_CON " +
                    "(PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT, POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY) " +
                    "values ('UT0000000001', '0001', '01', '1299999901', 'M', 1, 30000, 0, 0)";
            // POINT_MULTIPLE_VAL is 30000 on the single BONUS_ID row, compared with 5000 in case
            // 1.
            dbs.sqlAction(sql, conn);


            // Redeem 對象參數檔
            sql = "insert into TB_PROG_PRODUCT " +
                    "(PROG_ID, RULE_ID, PROD_CODE)" +
                    " values ('UT0000000001', '0001', 'NSR500')";
            dbs.sqlAction(sql, conn);

            // Commit
            conn.commit();

        } catch (Exception e) {
            throw e;
        } finally {
            if (dbs != null) {
                dbs.close(conn);
                dbs.destory();
            }
        }

        // 設定卡片資料
        CardInfo cardInfo = new CardInfo();
        cardInfo.setCardNo("112233445566778899");
        cardInfo.setExpiryDate("20991231");
        cardInfo.setIssRegionId("12345678");
        cardInfo.setIssMemId("50010001");
        cardInfo.setCardholderId("F111111111");
        cardInfo.setAcctId("F111111111");
        cardInfo.setCardProduct("1199");
        cardInfo.setCreditActiveDate("20080505");
        cardInfo.setActiveDate("20080505");
        cardInfo.setApprovalDate("20080430");
        cardInfo.setCreditCardNo("1234543218958463");
        cardInfo.setCreditExpiryDate("20991231");
        cardInfo.setPrimaryCard("1");
        cardInfo.setCardLevel("P");
        cardInfo.setCardPlan("V");
        cardInfo.setCardWithHyloyalApplet("N");


        // 客戶資料
        CustInfo custInfo = new CustInfo();
        custInfo.setCustId("F111111111");
        custInfo.setPersonId("F111111111");
        custInfo.setCustLevel("V");
        custInfo.setGender("M");
        custInfo.setBirthday("19890101");
        custInfo.setMarriage("0");
        custInfo.setUd1("P");

        // 設定交易資料
        redeemInput = new RedeemInput();
        redeemInput.setLmsInvoiceNo("000000999999");
        redeemInput.setAcquireId("50010001");
        redeemInput.setMerchId("005047687871411");
        redeemInput.setMerchGroupId("");
        redeemInput.setTermId("00000074");
        redeemInput.setStoreCounterId("33333333");
        redeemInput.setTransDate("20080610");
        redeemInput.setTransTime("100000");
        redeemInput.setPCode("7777");
        redeemInput.setTxnCode("7777");
        // These 500 amounts are overwritten with 0 by testBonusProductRedeemCase3 before the match
        // call.
        redeemInput.setCreditAuthAmt(500D);
        redeemInput.setCreditAuthCode("");
        redeemInput.setTransAmt(500D);
        redeemInput.setProdQty(1D);
        redeemInput.setProdCode("NSR500");
        redeemInput.setTransFrom("O");
        redeemInput.setRedeemCardInfo(cardInfo);          // 設定卡片資料
        redeemInput.setRedeemCustInfo(custInfo);          // 設定客戶資料
        redeemInput.setCurrencyCode("901");
        redeemInput.setCountryCode("158");
    }

    //  用點數兌換商品
    public void testBonusProductRedeemCase1() throws Exception {

        // 初始化測試資料
        initCase1Data();

        // Each test opens its own DBService and connection after the init method has committed, so
        // it reads the committed fixture rows.
        DBService dbs = null;
        Connection conn = null;
        try {
            dbs = DBService.getDBService();
            conn = dbs.getConnection("owner");

            // Redeem Object
            RedeemExtend redeemExtend = new RedeemExtend();

            RedeemOutput redeemOutput = new RedeemOutput();
            // matchBonusProductRedeem receives the connection, the prepared input and an empty
            // RedeemOutput; the output fields printed below are read from redeemOutput after the
            // call.
            boolean match = redeemExtend.matchBonusProductRedeem(conn, redeemInput, redeemOutput);
            // These prints are for inspection only; ProgId, RuleId, approval and ProgForWhoId are
            // not asserted.
            System.out.println("    Is Match = " + match);
            System.out.println("      ProgId = " + redeemOutput.getProgId());
            System.out.println("      RuleId = " + redeemOutput.getRuleId());
            System.out.println(" Is Approved = " + redeemOutput.getRedeemApproval());
            System.out.println("ProgForWhoId = " + redeemOutput.getProgForWhoId());

            // The test's only assertion: the call must return true for the case 1 fixture.
            assertTrue(match);

        } catch (Exception e) {
            throw e;
        } finally {
            if (dbs != null) {
                dbs.close(conn);
                dbs.destory();
            }
        }
    }

    //  用多種點數兌換商品
    public void testBonusProductRedeemCase2() throws Exception {

        // 初始化測試資料
        initCase2Data();

        // Same sequence as case 1; only the fixture built by initCase2Data differs.
        DBService dbs = null;
        Connection conn = null;
        try {
            dbs = DBService.getDBService();
            conn = dbs.getConnection("owner");

            // Redeem Object
            RedeemExtend redeemExtend = new RedeemExtend();

            RedeemOutput redeemOutput = new RedeemOutput();
            // Runs on the two-detail-row fixture, so the single rule that the input is checked
            // against carries two BONUS_IDs.
            boolean match = redeemExtend.matchBonusProductRedeem(conn, redeemInput, redeemOutput);
            System.out.println("    Is Match = " + match);
            System.out.println("      ProgId = " + redeemOutput.getProgId());
            System.out.println("      RuleId = " + redeemOutput.getRuleId());
            System.out.println(" Is Approved = " + redeemOutput.getRedeemApproval());
            System.out.println("ProgForWhoId = " + redeemOutput.getProgForWhoId());

            // Passes if the method returns true; which detail rows were used is not checked.
            assertTrue(match);

        } catch (Exception e) {
            throw e;
        } finally {
            if (dbs != null) {
                dbs.close(conn);
                dbs.destory();
            }
        }
    }

    //  交易金額為 0 時兌換
    public void testBonusProductRedeemCase3() throws Exception {

        // 初始化測試資料
        initCase3Data();

        DBService dbs = null;
        Connection conn = null;
        try {
            dbs = DBService.getDBService();
            conn = dbs.getConnection("owner");

            // Redeem Object
            RedeemExtend redeemExtend = new RedeemExtend();

            // A fresh RedeemOutput per test, so no result fields carry over from another case.
            RedeemOutput redeemOutput = new RedeemOutput();

            // 設定交易資料
            redeemInput.setCreditAuthAmt(0D);
            // Both amounts are set to 0 after init and before the call, matching the 0 MIN and MAX
            // allowed values stored by initCase3Data.
            redeemInput.setTransAmt(0D);

            // Called with TransAmt and CreditAuthAmt at 0 against the rule whose allowed redeem
            // values are 0.
            boolean match = redeemExtend.matchBonusProductRedeem(conn, redeemInput, redeemOutput);
            System.out.println("    Is Match = " + match);
            System.out.println("      ProgId = " + redeemOutput.getProgId());
            System.out.println("      RuleId = " + redeemOutput.getRuleId());
            System.out.println(" Is Approved = " + redeemOutput.getRedeemApproval());
            System.out.println("ProgForWhoId = " + redeemOutput.getProgForWhoId());

            // Asserts a match for the zero-amount input.
            assertTrue(match);

        } catch (Exception e) {
            throw e;
        } finally {
            // Releases this test's connection; the UT rows stay in the tables until the next init
            // method deletes them.
            if (dbs != null) {
                dbs.close(conn);
                dbs.destory();
            }
        }
    }

}
