/*
 * JUnit 3 tests that call TCTPUtil directly, bypassing TCTPAdapter's version switch, with a fixed
 * test card, ATC, host or terminal date-time and key info (key version 99, key group 00000000).
 * Each test compares the TP or TC written back into the info object against a fixed hex string.
 * initial() seeds the card, card product and SAM log rows that this data refers to. Only
 * testGenerateTp calls initial(), so only that test needs the database before it runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponse;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;

public class TCTPUtilTest extends TestCase {

  private static final Logger logger = Logger.getLogger(TCTPUtilTest.class);

  /**
   * Reused by every step of initial(); each select or insert overwrites the previous text.
   */
  String sqlStr;

  /**
   * Set only inside initial(), so tests that skip it leave this null.
   */
  private DBService dbs = null;

  /**
   * Opened by initial() and closed in tearDown. It stays null for tests that never call initial().
   */
  private Connection conn = null;

  /**
   * Holds the latest select or insert result. Only the record count of each select is read.
   */
  SqlResult prepareTableSqlResult = null;

  Vector tableFieldVector = null;

  static String SPRING_PATH = "config/campaign/Award/spring.xml";

  static String LOG4J_PATH = "config/campaign/Award/log4j.xml";

  static {

    // Runs once when the class loads, before any test. A relative path is resolved against the
    // working directory.
    DOMConfigurator.configure(LOG4J_PATH);

  }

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
    // The null check lets tests that never called initial() tear down without an error.
    if (conn != null) {
      conn.close();
    }
    super.tearDown();
  }

  /**
   * JUnit 3 builds a new TestCase instance for each test method, so this starts empty in every
   * test. Most tests replace it anyway.
   */
  TCInfo tcInfo = new TCInfo();

  /**
   * Loop counter kept as a field. Each loop resets it to 0 before use.
   */
  int i;

  /**
   * Seeds three tables with a select-then-insert step for each. Running the tests again adds no
   * duplicate rows, but an existing row is left as it is even if its other columns differ. The
   * inserted card row points at product 4910 with key version 99, matching the product row and the
   * KeyInfo used below.
   */
  public final void initial() throws SQLException {

    dbs = DBService.getDBService();

    conn = dbs.getConnection("owner");

    // prepare TB_CARD table in DB
    sqlStr = "select * from TB_CARD "
        + "WHERE CARD_NO = '4951001001001051'" + " AND EXPIRY_DATE = '20090630'";

    prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

    // Zero rows found for this card and expiry means the row is missing, so it is inserted.
    if (prepareTableSqlResult.getRecordCount() == 0) {

      sqlStr = "INSERT INTO TB_CARD ("
          + " REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, "
          + "ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, "
          + "EXPIRY_DATE, ACTIVE_DATE, CREDIT_CARD_NO, "
          + "CREDIT_EXPIRY_DATE, CREDIT_ACTIVE_DATE, "
          + "CREDIT_APPROVAL_DATE, FACE_VALUE, PRIMARY_CARD, "
          + "CARD_LEVEL, CARD_PLAN, RLD_MAX_AMT, STATUS, "
          + "STATUS_UPDATE_DATE, FAIL_CODE, REG_DATE, REG_TIME, "
          + "OUTFILE, INFILE, LATEST_ATC, KEY_VERSION, UD1, "
          + "UD2, UD3, UD4, UD5, BILL_CUT_DATE, UPT_USERID, "
          + "UPT_DATE, UPT_TIME, APRV_USERID, APRV_DATE, APRV_TIME, "
          + "BAL_TRANSFER_FLAG, NEW_BILL_CUT_DATE, BILL_VALID_DATE )"
          + " VALUES ( "
          + "'88600000', " + "'55916771', " + "'A100000001', "
          + "'A100000001', " + "NULL, " + "'4950000000123450', "
          + "'4910', " + "'4951001001001051', " + "'20090630', "
          + "'20061201', " + "'4579568200011400', " + "'20090630', "
          + "'20061201', " + "'20061201', " + "0, " + "'1', "
          + "'G', " + "'V', " + "70000, " + "'3', " + "'20061227', "
          + "NULL, " + "NULL, " + "NULL, " + "NULL, " + "NULL, "
          + "NULL, " + "'99', " + "NULL, " + "NULL, " + "NULL, "
          + "NULL, " + "NULL, " + "NULL, " + "NULL, " + "NULL, "
          + "NULL, " + "NULL, " + "NULL, " + "NULL, "
          + "'0', " + "NULL, " + "NULL)";

      prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

    }
    // Each table's step is committed on its own, so rows already committed stay in place if a
    // later step fails.
    conn.commit();

    // prepare cardProduct table in DB
    sqlStr = "select * from TB_CARD_PRODUCT WHERE CARD_PRODUCT = '4910'";

    prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

    if (prepareTableSqlResult.getRecordCount() == 0) {

      // The product row carries key group 00000000 and a key try limit of 5.
      sqlStr = "INSERT INTO TB_CARD_PRODUCT ( MEM_ID, CARD_PRODUCT, PRODUCT_NAME,"
          + " KEY_GROUP_ID,KEY_TRY_LIMIT, UPT_USERID, UPT_DATE, "
          + "UPT_TIME, APRV_USERID, APRV_DATE,APRV_TIME ) VALUES ("
          + "'55916771', "
          + "'4910', "
          + "'測試企業#1聯名卡普卡11111111111', "
          + "'00000000', 5, 'upt_user', '20070413', '152012', 'aprv_user', '20070413', '152214')";

      prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

    }
    conn.commit();

    // prepare TB_SAM_PERSO_LOG table in DB
    sqlStr = "select * from TB_SAM_PERSO_LOG where SAM_ID = '45678' ";

    prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

    if (prepareTableSqlResult.getRecordCount() == 0) {

      // Links SAM 45678 to key group 00000000 and key version 99, the same SAM ID that
      // testGenerateTcForHySAMLogOn sets.
      sqlStr = "INSERT INTO TB_SAM_PERSO_LOG ("
          + " SAM_ID, KEY_GROUP_ID, "
          + "KEY_VERSION ) VALUES (" + "'45678', " + "'00000000', "
          + "'99')";

      prepareTableSqlResult = dbs.sqlAction(sqlStr, conn);

    }
    conn.commit();

  }

  /**
   * Seeds the database first, then expects an 8-hex-digit TP computed from card, expiry, ATC and
   * terminal date-time.
   */
  public final void testGenerateTp() throws SQLException {
    TPInfo tpInfo = new TPInfo();

    initial();

    tpInfo.setCardNo("4951001001001051");
    tpInfo.setExpiryDate("20090630");
    tpInfo.setAtc("00000084");
    tpInfo.setTermDateTime("20070402121115");

    KeyInfo keyInfo = new KeyInfo();
    keyInfo.setCardNo("4951001001001051");
    keyInfo.setExpiryDate("20090630");
    keyInfo.setKeyVersion("99");
    keyInfo.setKeyGroupId("00000000");

    // Called directly, so the hyloyalV52 variant is never exercised here whatever the product's
    // applet version is.
    TCTPUtil.generateTp(tpInfo, keyInfo);

    assertEquals("6CDC1C3B", tpInfo.getTp());
  }

  /**
   * Uses the tcInfo field as constructed, which is fresh because each test gets its own instance.
   */
  public final void testGenerateTcForChipPoint() throws SQLException {

    tcInfo.setCardNo("4951001001001051");
    tcInfo.setExpiryDate("20090630");
    tcInfo.setAtc("12385670");
    tcInfo.setHostDateTime("20060101171615");
    tcInfo.setTerminalId("12345678");

    KeyInfo keyInfo = new KeyInfo();
    keyInfo.setCardNo("4951001001001051");
    keyInfo.setExpiryDate("20090630");
    keyInfo.setKeyVersion("99");
    keyInfo.setKeyGroupId("00000000");

    // Builds four responses, each with four point values at indexes 0 to 3. Indexes 0 to 3 get tx
    // codes 8807, 8207, 8507 and 8517, and the list keeps that order.
    PointsResponse[] pointsResponse = new PointsResponse[4];
    PointsResponseList tagFF3A = new PointsResponseList();

    for (i = 0; i < pointsResponse.length; i++) {
      pointsResponse[i] = new PointsResponse();
      Points points = new Points();
      if (i == 0) {
        pointsResponse[i].setTxCode(8807);
        points.setPoint(0, 3.1);
        points.setPoint(1, 4.37);
        points.setPoint(2, 5.64);
        points.setPoint(3, 3.00);
      } else if (i == 1) {
        pointsResponse[i].setTxCode(8207);

        points.setPoint(0, 2.4);
        points.setPoint(1, 4.37);
        points.setPoint(2, 5.61);
        points.setPoint(3, 3.00);
      } else if (i == 2) {
        pointsResponse[i].setTxCode(8507);
        points.setPoint(0, 3.1);
        points.setPoint(1, 4.37);
        points.setPoint(2, 5.64);
        points.setPoint(3, 3.00);
      } else {
        pointsResponse[i].setTxCode(8517);
        points.setPoint(0, 2.1);
        points.setPoint(1, 4.3);
        points.setPoint(2, 2.74);
        points.setPoint(3, 1.68);
      }

      pointsResponse[i].setPoints(points);
      tagFF3A.add(pointsResponse[i]);
    }

    tcInfo.setTagFF3AList(tagFF3A);

    TCTPUtil.generateTcForChipPoint(tcInfo, keyInfo);

    // The expected TC is 16 hex digits, which shows that the point list feeds into the TC.
    assertEquals("79096C82EBA4A235", tcInfo.getTc());

  }

  public final void testGenerateTcForChipCoupon() throws SQLException {
    tcInfo = new TCInfo();
    tcInfo.setCardNo("4951001001001051");
    tcInfo.setExpiryDate("20090630");
    tcInfo.setAtc("12385670");
    tcInfo.setHostDateTime("20060101171615");
    tcInfo.setTerminalId("12345678");

    KeyInfo keyInfo = new KeyInfo();
    keyInfo.setCardNo("4951001001001051");
    keyInfo.setExpiryDate("20090630");
    keyInfo.setKeyVersion("99");
    keyInfo.setKeyGroupId("00000000");

    // Four coupons share one ID and validity range. The first three use tx code 8807 with
    // different quantities; the last uses 8207 with the same quantity as the third.
    AwardCouponList tagFF3BList = new AwardCouponList();
    AwardCoupon couponResponse = null;
    for (i = 0; i < 4; i++) {
      couponResponse = new AwardCoupon();
      if (i == 0) {
        couponResponse.setTxCode(8807);
        couponResponse.setId("1234567890");
        couponResponse.setStartDate("20070323");
        couponResponse.setEndDate("20070430");
        couponResponse.setQty(30.7);
      } else if (i == 1) {
        couponResponse.setTxCode(8807);
        couponResponse.setId("1234567890");
        couponResponse.setStartDate("20070323");
        couponResponse.setEndDate("20070430");
        couponResponse.setQty(60.72);
      } else if (i == 2) {
        couponResponse.setTxCode(8807);
        couponResponse.setId("1234567890");
        couponResponse.setStartDate("20070323");
        couponResponse.setEndDate("20070430");
        couponResponse.setQty(72.03);
      } else {
        couponResponse.setTxCode(8207);
        couponResponse.setId("1234567890");
        couponResponse.setStartDate("20070323");
        couponResponse.setEndDate("20070430");
        couponResponse.setQty(72.03);
      }
      tagFF3BList.add(couponResponse);
    }
    tcInfo.setTagFF3BList(tagFF3BList);
    TCTPUtil.generateTcForChipCoupon(tcInfo, keyInfo);

    assertEquals("D1EC7E3E20F9E2ED", tcInfo.getTc());

  }

  /**
   * No tag list is set; the TC depends only on the base card, ATC, host date-time and terminal
   * fields.
   */
  public final void testGenerateTcForUpdateOnlineDate() throws SQLException {
    tcInfo = new TCInfo();
    tcInfo.setCardNo("4951001001001051");
    tcInfo.setExpiryDate("20090630");
    tcInfo.setAtc("12385670");
    tcInfo.setHostDateTime("20060101171615");
    tcInfo.setTerminalId("12345678");

    KeyInfo keyInfo = new KeyInfo();
    keyInfo.setCardNo("4951001001001051");
    keyInfo.setExpiryDate("20090630");
    keyInfo.setKeyVersion("99");
    keyInfo.setKeyGroupId("00000000");

    TCTPUtil.generateTcForUpdateOnlineDate(tcInfo, keyInfo);

    assertEquals("7BEAE6BAEFFFBC9F", tcInfo.getTc());
  }

  /**
   * Adds card status "03" to the base fields.
   */
  public final void testGenerateTcForUpdateCardStatus() throws SQLException {

    tcInfo = new TCInfo();
    tcInfo.setCardNo("4951001001001051");
    tcInfo.setExpiryDate("20090630");
    tcInfo.setAtc("12385670");
    tcInfo.setHostDateTime("20060101171615");
    tcInfo.setTerminalId("12345678");
    tcInfo.setCardStatus("03");

    KeyInfo keyInfo = new KeyInfo();
    keyInfo.setCardNo("4951001001001051");
    keyInfo.setExpiryDate("20090630");
    keyInfo.setKeyVersion("99");
    keyInfo.setKeyGroupId("00000000");

    // TCTPAdapter has no wrapper for this method, so it is reached only through TCTPUtil.
    TCTPUtil.generateTcForUpdateCardStatus(tcInfo, keyInfo);

    assertEquals("4A685ED9BECD56EA", tcInfo.getTc());

  }

  /**
   * Same inputs as the card-status test, but a different expected TC, so these two TCTPUtil
   * methods do not produce the same TC from the same data.
   */
  public final void testGenerateTcForLockCard() throws SQLException {

    tcInfo = new TCInfo();
    tcInfo.setCardNo("4951001001001051");
    tcInfo.setExpiryDate("20090630");
    tcInfo.setAtc("12385670");
    tcInfo.setHostDateTime("20060101171615");
    tcInfo.setTerminalId("12345678");
    tcInfo.setCardStatus("03");

    KeyInfo keyInfo = new KeyInfo();
    keyInfo.setCardNo("4951001001001051");
    keyInfo.setExpiryDate("20090630");
    keyInfo.setKeyVersion("99");
    keyInfo.setKeyGroupId("00000000");

    TCTPUtil.generateTcForLockCard(tcInfo, keyInfo);

    assertEquals("C217F403D788F14E", tcInfo.getTc());

  }

  /**
   * Needs no KeyInfo. The inputs are the SAM ID, both random numbers and the SAM's own TC, and the
   * result is read from getTcGeneratedByHost.
   */
  public final void testGenerateTcForHySAMLogOn() throws SQLException {

    SAMLogonInfo sAMLogonInfo = new SAMLogonInfo();

    sAMLogonInfo.setCardNo("4951001001001051");
    sAMLogonInfo.setExpiryDate("20090630");
    sAMLogonInfo.setSamID("45678");

    sAMLogonInfo.setRandomNoGeneratedByEDC("12345678");
    sAMLogonInfo.setRandomNoGeneratedBySAM("87654321");
    sAMLogonInfo.setTcGeneratedBySAM("5BC2092637AA9724");

    TCTPUtil.generateTcForHySAMLogOn(sAMLogonInfo);

    assertEquals("AEC36B104F1C9C96", sAMLogonInfo.getTcGeneratedByHost());

  }
}
