/*
 * JUnit tests that drive the award engine against a database holding the example campaign. seed
 * empties the award, accumulation and valid-date tables, reruns the script and commits, so every
 * test starts from the same committed baseline; close rolls back whatever a test left uncommitted.
 * The helpers cover the common cases. sale builds a full sale input and requires matchHostCampaign
 * to succeed. points and rows render query results as text for assertions. original builds the
 * input of a reversal. checkDate calls CampaignChecker.checkDate with the year 2025 as the valid
 * period.
 */
package tw.com.jaltetix.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.ol.campaign.OfflineAward;
import tw.com.jaltetix.ol.campaign.OfflineAwardExtend;
import tw.com.jaltetix.ol.campaign.OfflineAwardInput;
import tw.com.jaltetix.ol.campaign.OfflineTbAwardPbnldInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * The rules the award engine rests on, on the example campaign of config/campaign/example.sql
 * (12 points and 12 coupons for a sale of 1250 by card 9991000000000001).
 */
public class AwardEngineTest {

	static final String CARD = "9991000000000001", PROG = "000000000001";
	/**
	 * A new connection for each test, opened in seed and closed in close.
	 */
	Connection conn;

	@Before
	public void seed() throws Exception {
		conn = TestDb.open();
		// Emptying these tables first keeps rows from earlier tests, including rows a test
		// committed, out of the counts and sums the assertions check.
		for (String table : new String[] { "TB_AWARD_PBNLD", "TB_AWARD_PBNLD_NEG", "TB_AWARD_CRDPG", "TB_AWARD_ACCPG", "TB_PROG_QTY_ACCU", "TB_PROG_VALID_DATE" })
			DbUtil.sqlAction("delete from " + table, conn);
		// The path is relative, so the tests must run with the module directory as the working
		// directory.
		RunScript.execute(conn, new FileReader("config/campaign/example.sql"));
		// This commit makes the seeded data the state that close's rollback returns to.
		conn.commit();
	}

	@After
	public void close() throws Exception {
		// Undoes every uncommitted change the test made, so later tests see only the seeded data.
		conn.rollback();
		conn.close();
	}

	/**
	 * Builds one sale of the given amount on 2025-06-15 at 12:00 by the test card at one fixed
	 * merchant and terminal. The test fails unless matchHostCampaign returns true, so callers only
	 * need to look at the output and the rows written.
	 */
	AwardOutput sale(String invoice, double amount) throws Exception {
		AwardInput in = new AwardInput();
		in.setTransDate("20250615");
		in.setTransTime("120000");
		in.setLmsInvoiceNo(invoice);
		in.setAcquireId("00000001");
		in.setAcquireRegionId("TW");
		in.setMerchId("000000000000001");
		in.setTermId("00000001");
		in.setOnUs("N");
		in.setPCode("7647");
		in.setTxnCode("7647");
		in.setTransFrom("B");
		in.setCalledBy("N");
		in.setNeedModifyCampaignTable("1");
		in.setCreditAuthAmt(amount);
		in.setTransAmt(amount);
		in.getCardInfo().setCardNo(CARD);
		in.getCardInfo().setExpiryDate("20301231");
		in.getCardInfo().setIssRegionId("TW");
		in.getCardInfo().setIssMemId("00000001");
		in.getCardInfo().setPrimaryCard("1");
		in.getCardInfo().setCardProduct("P1");
		in.getCustInfo().setBirthday("19800101");
		AwardOutput out = new AwardOutput();
		// A new engine for each sale, so no engine state carries from one sale to the next; only
		// the database links them.
		assertTrue(new AwardExtend().matchHostCampaign(conn, in, out));
		return out;
	}

	/**
	 * Renders the result of DbUtil.select as nested lists, e.g. [[12, 1]] for one row of two
	 * columns and [] for no rows; the assertions compare this text.
	 */
	String rows(String sql) throws Exception {
		return DbUtil.select(sql, conn).toString();
	}

	String points(String invoice) throws Exception {
		// Gives the quantity and status of the P0000001 points booked under one invoice.
		return rows("select BONUS_QTY, STATUS from TB_AWARD_PBNLD where BONUS_ID = 'P0000001' and LMS_INVOICE_NO = '" + invoice + "'");
	}

	/**
	 * The reversal itself happens on 2025-06-16 at 09:00 under invoice 000000000099, which is why
	 * the cancel tests find their negative rows under that number.
	 */
	OriginalTransactionInfo original(String invoice, String pCode) {
		OriginalTransactionInfo orig = new OriginalTransactionInfo();
		orig.setCardNo(CARD);
		orig.setExpiryDate("20301231");
		orig.setLmsInvoiceNo(invoice);
		orig.setRefundCancelLmsInvoiceNo("000000000099");
		orig.setPCode(pCode);
		orig.setTransDate("20250616");
		orig.setTransTime("090000");
		return orig;
	}

	DateInfoOut checkDate(String type, String dtl, String transDate) {
		DateInfoIn in = new DateInfoIn();
		in.setProgId(PROG);
		in.setPeriodType(type);
		in.setPeriodDtl(dtl);
		in.setValidSdate("20250101");
		in.setValidEdate("20251231");
		in.setTransDate(transDate);
		in.setTransTime("120000");
		DateInfoOut out = new DateInfoOut();
		out.initialDateInfoOut(out);
		// A marker that is neither 0 nor 1, so the assertions show that checkDate wrote the flag.
		out.setMatchFlag("?");
		out.setRcode("");
		// Type X is the only period type expected to make checkDate return false.
		assertEquals(!type.equals("X"), CampaignChecker.checkDate(in, out, conn));
		return out;
	}

	@Test
	public void checkDatePeriods() throws Exception {
		// S 1: the valid period itself, which is also the cycle
		DateInfoOut out = checkDate("S", "1", "20251231");
		// The last day of the valid period still matches, and the cycle reported is the whole
		// valid period.
		assertEquals("1 20250101 20251231", out.getMatchFlag() + " " + out.getCycleProgSdate() + " " + out.getCycleProgEdate());
		// One day after VALID_EDATE gives flag 0.
		assertEquals("0", checkDate("S", "1", "20260101").getMatchFlag());
		// F 0: the months listed in TB_PROG_VALID_DATE, the cycle is the year
		DbUtil.sqlAction("insert into TB_PROG_VALID_DATE (PROG_ID, DATE_VALUE) values ('" + PROG + "', '06')", conn);
		out = checkDate("F", "0", "20250615");
		assertEquals("1 20250101 20251231", out.getMatchFlag() + " " + out.getCycleProgSdate() + " " + out.getCycleProgEdate());
		assertEquals("0", checkDate("F", "0", "20250715").getMatchFlag());
		// C 9: the hours listed, the cycle is the day
		assertEquals("0", checkDate("C", "9", "20250615").getMatchFlag());
		// An unknown period type gives rcode 3402.
		assertEquals("3402", checkDate("X", "1", "20250615").getRcode());
	}

	@Test
	public void ruleRelations() throws Exception {
		// Rule 0002 needs at least 5000 and gives 2 points per 100, so a sale of 1250 never meets
		// it.
		DbUtil.sqlAction("insert into TB_AWARD_PROG_RULE (PROG_ID, RULE_ID, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE,"
				+ " MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG)"
				+ " values ('" + PROG + "', '0002', 5000, 99999999, 0, 'T', 'S', 0, 'M', 100, 0, '2', '0', '0')", conn);
		DbUtil.sqlAction("insert into TB_AWARD_PROG_RULE_CONT (PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT, CYCLE_MONTH)"
				+ " values ('" + PROG + "', '0002', '01', 'P0000001', '00010101', '20301231', 2, 0, 0)", conn);
		// A: rule 0002 wants 5000, so nothing
		assertEquals(0, sale("000000000031", 1250).getAwardContentCnt());
		// O: rule 0001 is enough
		DbUtil.sqlAction("update TB_AWARD_PROG set RULE_RELATION = 'O'", conn);
		// With relation O, rule 0001 alone gives 1250 / 100 = 12 points, delivered at once with
		// status 1.
		assertEquals(1, sale("000000000032", 1250).getAwardContentCnt());
		assertEquals("[[12, 1]]", points("000000000032"));
		// C: tiers 0-1000 (1 point a 100) and 1000 up (2 points a 100): 10 + 2 * 2
		DbUtil.sqlAction("update TB_AWARD_PROG set RULE_RELATION = 'C'", conn);
		// Rule 0001 becomes the tier from 0 to 1000 and rule 0002 the tier from 1000 up, both of
		// kind M.
		DbUtil.sqlAction("update TB_AWARD_PROG_RULE set AMOUNT_CNT_SINGLE = 'M', MIN_CAL_UNIT_VAL = 0, MAX_CAL_UNIT_VAL = 1000 where RULE_ID = '0001'", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG_RULE set AMOUNT_CNT_SINGLE = 'M', MIN_CAL_UNIT_VAL = 1000 where RULE_ID = '0002'", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG_RULE_CONT set BONUS_SDATE_DEFINE = '00010101', BONUS_EDATE_DEFINE = '20301231', CYCLE_MONTH = 0", conn);
		sale("000000000033", 1250);
		// The 250 above 1000 holds two whole units of 100, so rule 0002 adds 2 * 2 = 4 to rule
		// 0001's 10; the remaining 50 earns nothing.
		assertEquals("[[14, 1]]", points("000000000033"));
	}

	@Test
	public void merchantValueWithQuoteAndPercent() throws Exception {
		// the campaign wants merchants whose UD1 is Joe's 10% off
		DbUtil.sqlAction("update TB_MERCH set UD1 = 'Joe''s 10% off'", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG set MERCH_USER_DEFINE_RANGE = '1'", conn);
		DbUtil.sqlAction("insert into TB_PROG_MERCH_USER_DEF (PROG_ID, FIELD_NAME, FIELD_VALUE) values ('" + PROG + "', 'UD1', 'Joe''s 10% off')", conn);
		sale("000000000071", 1250);
		assertEquals("[[12, 1]]", points("000000000071"));
	}

	@Test
	public void progressiveCampaignWithoutRangeAfterOneWithRanges() throws Exception {
		// campaign 1 as in ruleRelations' C step; campaign 3, tried after it, wants 5000
		DbUtil.sqlAction("insert into TB_AWARD_PROG_RULE (PROG_ID, RULE_ID, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE,"
				+ " MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG)"
				+ " values ('" + PROG + "', '0002', 1000, 99999999, 0, 'T', 'M', 0, 'M', 100, 0, '2', '0', '0'),"
				+ " ('000000000003', '0001', 5000, 99999999, 0, 'T', 'M', 0, 'M', 100, 0, '1', '0', '0')", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG_RULE set AMOUNT_CNT_SINGLE = 'M', MIN_CAL_UNIT_VAL = 0, MAX_CAL_UNIT_VAL = 1000 where PROG_ID = '" + PROG + "' and RULE_ID = '0001'", conn);
		DbUtil.sqlAction("insert into TB_AWARD_PROG_RULE_CONT (PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT, CYCLE_MONTH)"
				+ " values ('" + PROG + "', '0002', '01', 'P0000001', '00010101', '20301231', 2, 0, 0), ('000000000003', '0001', '01', 'P0000001', '00010101', '20301231', 1, 0, 0)", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG_RULE_CONT set BONUS_SDATE_DEFINE = '00010101', BONUS_EDATE_DEFINE = '20301231', CYCLE_MONTH = 0", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG set RULE_RELATION = 'C'", conn);
		// Copies the campaign row; ROWNUM = 1 then picks one of the two identical copies and turns
		// it into program 3 with its own ROWID.
		DbUtil.sqlAction("insert into TB_AWARD_PROG select * from TB_AWARD_PROG", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG set PROG_ID = '000000000003', VALID_SDATE = '20241231', ROWID = RANDOM_UUID() where ROWNUM = 1", conn);
		// Program 3 gets the same issuer members, so it is a candidate for this card.
		DbUtil.sqlAction("insert into TB_PROG_ISS_MEMBER (PROG_ID, MEM_ID) select '000000000003', MEM_ID from TB_PROG_ISS_MEMBER where PROG_ID = '" + PROG + "'", conn);
		DbUtil.sqlAction("insert into TB_AWARD_PROG_QTY_LIMIT (PROG_ID, BONUS_ID, MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY, CYCLE_REACH_MAX_FLAG, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY)"
				+ " values ('000000000003', 'P0000001', 0, '0', 0, '0', 0, 0, 0)", conn);
		sale("000000000072", 1250);
		// Only program 1 books points, and its tiered result is still 10 + 4 = 14; program 3's
		// 5000 minimum is not reached by 1250.
		assertEquals("[[000000000001, 14]]", rows("select PROG_ID, BONUS_QTY from TB_AWARD_PBNLD where BONUS_ID = 'P0000001' and LMS_INVOICE_NO = '000000000072'"));
	}

	@Test
	public void deleteByFieldValuesOfEveryRow() throws Exception {
		// a data file of two rows deletes both, and only them
		for (String month : new String[] { "06", "07", "08" })
			DbUtil.sqlAction("insert into TB_PROG_VALID_DATE (PROG_ID, DATE_VALUE) values ('000000000009', '" + month + "')", conn);
		// Committed because deleteDbFromFilesFields takes no connection argument and must see
		// these rows.
		conn.commit();
		File dir = new File("DbUnitData/campaign"), file = new File(dir, "validDates.xml");
		// Remembers whether the parent directory existed, so the cleanup removes only the
		// directories this test created.
		boolean dirExisted = dir.getParentFile().exists();
		dir.mkdirs();
		Files.write(file.toPath(), ("<dataset><TB_PROG_VALID_DATE PROG_ID='000000000009' DATE_VALUE='06'/>"
				+ "<TB_PROG_VALID_DATE PROG_ID='000000000009' DATE_VALUE='07'/></dataset>").getBytes("UTF-8"));
		try {
			CampaignUnitUtil.deleteDbFromFilesFields("validDates.xml");
		} finally {
			file.delete();
			if (!dirExisted) {
				dir.delete();
				dir.getParentFile().delete();
			}
		}
		// Only the two rows named in the file are deleted; month 08 of the same program remains.
		assertEquals("[[08]]", rows("select DATE_VALUE from TB_PROG_VALID_DATE where PROG_ID = '000000000009'"));
	}

	@Test
	public void capsPerCard() throws Exception {
		// A total cap of 20 points per card, and a cap of 5 coupons per transaction.
		DbUtil.sqlAction("update TB_AWARD_PROG_QTY_LIMIT set WHO_MAX_QTY = 20 where BONUS_ID = 'P0000001'", conn);
		DbUtil.sqlAction("update TB_AWARD_PROG_QTY_LIMIT set EACH_MAX_QTY = 5 where BONUS_ID = 'C0000001'", conn);
		sale("000000000041", 1250);
		sale("000000000042", 1250);
		sale("000000000043", 1250);
		assertEquals("[[12, 1]]", points("000000000041"));
		// The first sale used 12 of the 20, so the second gets 20 - 12 = 8 instead of 12.
		assertEquals("[[8, 1]]", points("000000000042"));
		// The cap is reached, so the third sale books no points row at all; its coupons are still
		// cut from 12 to 5.
		assertEquals("[]", points("000000000043"));
		assertEquals("[[5]]", rows("select BONUS_QTY from TB_AWARD_PBNLD where BONUS_ID = 'C0000001' and LMS_INVOICE_NO = '000000000043'"));
		// once a card has had an award the program gives it no more
		DbUtil.sqlAction("update TB_AWARD_PROG set MAX_WHO_AWARD_CNT = 3", conn);
		// The card already has three awarded sales, which reaches MAX_WHO_AWARD_CNT = 3, so a
		// fourth sale gets nothing.
		assertEquals(0, sale("000000000044", 1250).getAwardContentCnt());
	}

	@Test
	public void expiryDates() {
		AwardExtend award = new AwardExtend();
		SdateEdateInfo info = new SdateEdateInfo();
		// FIXCUTDT: the next cut day 12/31 plus 12 months
		info.setSDateDefine("FIXCUTDT");
		info.setEDateDefine("1231");
		info.setCycleMonth("12");
		info.setTxnDate("20081231");
		assertTrue(award.getPointSdateEdate(new AwardInput(), info, null));
		// A transaction on the cut day itself counts that day: 20081231 plus 12 months gives
		// 20091231; the start date is 00010101.
		assertEquals("00010101 20091231", info.getSDate() + " " + info.getEDate());
		info.setEDateDefine("0630");
		info.setCycleMonth("6");
		info.setTxnDate("20080703");
		award.getPointSdateEdate(new AwardInput(), info, null);
		// From 20080703 the next 06/30 is 20090630, and six months later is 20091231.
		assertEquals("20091231", info.getEDate());
		// TXNDATE1 MONTH: the month of the transaction
		info.setSDateDefine("TXNDATE1");
		info.setEDateDefine("MONTH");
		info.setTxnDate("20240210");
		assertTrue(award.getCouponSdateEdate(new AwardInput(), info, null));
		// 2024 is a leap year, so the February window ends on the 29th.
		assertEquals("20240201 20240229", info.getSDate() + " " + info.getEDate());
		info.setEDateDefine("NEVER");
		assertFalse(award.getCouponSdateEdate(new AwardInput(), info, null));
		// An end-date definition the engine does not know gives false and rcode 3304.
		assertEquals("3304", info.getRcode());
	}

	@Test
	public void badFixCutRule() {
		// a cut day that is no date gives no dates, for points and coupons alike
		AwardExtend award = new AwardExtend();
		SdateEdateInfo info = new SdateEdateInfo();
		info.setSDateDefine("FIXCUTDT");
		// 1332 would be month 13, which is not a date.
		info.setEDateDefine("1332");
		info.setCycleMonth("12");
		info.setTxnDate("20250615");
		assertFalse(award.getPointSdateEdate(new AwardInput(), info, null));
		assertFalse(award.getCouponSdateEdate(new AwardInput(), info, null));
	}

	@Test
	public void cyclicLotteryCountsEachWinnerOnce() throws Exception {
		// a yearly cycle, every draw wins, one winner for the whole program
		DbUtil.sqlAction("delete from TB_AWARD_PROG_LOTT_LOG", conn);
		DbUtil.sqlAction("insert into TB_PROG_VALID_DATE (PROG_ID, DATE_VALUE) values ('" + PROG + "', '06')", conn);
		// Every draw wins (probability 100), but at most one winner is allowed.
		DbUtil.sqlAction("update TB_AWARD_PROG set PERIOD_TYPE = 'C', PERIOD_DTL = '0', LOTTERY_RANGE = '1', PROBABILITY = 100, MAX_WINNER_CNT = 1", conn);
		sale("000000000081", 1250);
		assertEquals("[[12, 1]]", points("000000000081"));
		// The single winner is counted both in the program-wide row, SERNO 00000000, and in the
		// row of the cycle starting 20250101.
		assertEquals("[[00000000, 1], [20250101, 1]]", rows("select SERNO, CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG order by SERNO"));
		// The second sale by the same card finds the winner count already at 1 and gets nothing.
		assertEquals(0, sale("000000000082", 1250).getAwardContentCnt());
	}

	@Test
	public void reversalOfARecalculation() throws Exception {
		// what the recalculation took (M) is given back, what it gave (P) is taken back
		for (String[] row : new String[][] { { "P0000001", "5", "M" }, { "C0000001", "3", "P" } })
			DbUtil.sqlAction("insert into TB_AWARD_PBNLD (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE, BONUS_EDATE,"
					+ " BONUS_QTY, STATUS, SIGN) values ('" + CARD + "', '20301231', '000000000099', '" + PROG + "', '0001', '00000000', '" + row[0]
					+ "', '00010101', '20301231', " + row[1] + ", '1', '" + row[2] + "')", conn);
		OriginalTransactionInfo orig = original("000000000091", "7646");
		orig.setReCalAccuInfo(new ReCalculateAccuInfo());
		new AccuCampReCalculateImpl().reversalRecalculate(conn, orig);
		ReCalculateAccuInfo.OutputParams out = orig.getReCalAccuInfo().getOutputParams();
		assertEquals(1, out.getAwardContent().size());
		assertEquals("P0000001 5.0", out.getAwardContent().get(0).getPointCouponList().get(0).getId() + " "
				+ out.getAwardContent().get(0).getPointCouponList().get(0).getQty());
		assertEquals(1, out.getRedeemContent().size());
		assertEquals("C0000001 3.0", out.getRedeemContent().get(0).getPointCouponList().get(0).getId() + " "
				+ out.getRedeemContent().get(0).getPointCouponList().get(0).getQty());
		// After the reversal both recalculation rows carry status 9.
		assertEquals("[[9], [9]]", rows("select STATUS from TB_AWARD_PBNLD where LMS_INVOICE_NO = '000000000099'"));
	}

	@Test
	public void cancelAndItsReversal() throws Exception {
		// an accumulating rule keeps its total in TB_AWARD_CRDPG and each sale in TB_AWARD_ACCPG
		DbUtil.sqlAction("update TB_AWARD_PROG_RULE set AMOUNT_CNT_SINGLE = 'A'", conn);
		sale("000000000051", 1250);
		String crdpg = "select ACCUM_VAL, USED_ACCUM_VAL from TB_AWARD_CRDPG where PROG_ID = '" + PROG + "'";
		// 1250 is accumulated and 1200 of it used for 12 whole units of 100; the other 50 stays
		// for later sales.
		assertEquals("[[1250, 1200]]", rows(crdpg));
		assertEquals("[[12, 1]]", points("000000000051"));
		Award award = new AwardExtend();
		assertTrue(award.cancel(conn, original("000000000051", "7648")));
		assertEquals("[[12, C]]", points("000000000051"));
		// The cancel clears both the accumulated and the used value.
		assertEquals("[[0, 0]]", rows(crdpg));
		assertEquals("[[C]]", rows("select STATUS from TB_AWARD_ACCPG"));
		// The cancelled points are copied as a negative row under the reversal invoice from
		// original().
		assertEquals("[[000000000099, 12]]", rows("select LMS_INVOICE_NO, BONUS_QTY from TB_AWARD_PBNLD_NEG where BONUS_ID = 'P0000001'"));
		assertTrue(award.cancelReversal(conn, original("000000000051", "7648")));
		assertEquals("[[12, 1]]", points("000000000051"));
		// cancelReversal brings back exactly the totals from before the cancel.
		assertEquals("[[1250, 1200]]", rows(crdpg));
		assertEquals("[[1]]", rows("select STATUS from TB_AWARD_ACCPG"));
	}

	@Test
	public void offlineAward() throws Exception {
		// a pending award (STATUS 0) reaches the card on its next transaction
		DbUtil.sqlAction("insert into TB_AWARD_PBNLD (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, PROG_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY,"
				+ " STATUS, SIGN, VALID_SDATE, VALID_STIME, VALID_EDATE, VALID_ETIME) values ('" + CARD + "', '20301231', 'APPOINT01', '" + PROG
				+ "', 'P0000001', '00010101', '20301231', 50, '0', 'P', '20250101', '000000', '20251231', '235959')", conn);
		OfflineAwardInput in = new OfflineAwardInput();
		in.setCardNo(CARD);
		in.setExpiryDate("20301231");
		in.setTransDate("20250615");
		in.setTransTime("120000");
		in.setLmsInvoiceNo("000000000061");
		in.setMerchId("000000000000001");
		in.setTermId("00000001");
		AwardOutput out = new AwardOutput();
		OfflineAward offline = new OfflineAwardExtend();
		assertTrue(offline.matchOfflineCampaign(conn, in, out));
		assertEquals("0000 1", out.getRcode() + " " + out.getAwardContentCnt());
		// Delivery marks the award status 1 and records the delivering transaction's invoice.
		assertEquals("[[1, 000000000061]]", rows("select STATUS, DW_LMS_INVOICE_NO from TB_AWARD_PBNLD where LMS_INVOICE_NO = 'APPOINT01'"));
		// the card's own offline award is written delivered
		OfflineTbAwardPbnldInfo own = new OfflineTbAwardPbnldInfo();
		own.setCardNo(CARD);
		own.setExpiryDate("20301231");
		own.setLmsInvoiceNo("000000000061");
		own.setProgId(PROG);
		own.setBonusId("P0000001");
		own.setBonusSdate("00010101");
		own.setBonusEdate("20301231");
		own.setBonusQty(7);
		own.setTxnDate("20250615");
		assertTrue(offline.offlineInsertPbnld(conn, own));
		assertEquals("0000", own.getRCode());
		// Only the card's own award is under invoice 061; the picked-up award is still booked
		// under APPOINT01.
		assertEquals("[[7, 1]]", points("000000000061"));
		// cancelling the transaction returns the pending award and voids the card's own
		assertTrue(offline.offlineCancel(conn, original("000000000061", "7648")));
		// The picked-up award becomes pending again (status 0), ready for a later transaction.
		assertEquals("[[0]]", rows("select STATUS from TB_AWARD_PBNLD where LMS_INVOICE_NO = 'APPOINT01'"));
		assertEquals("[[7, C]]", points("000000000061"));
		// A four-character expiry date passes the card number check but fails the expiry check, so
		// the match stops with rcode 3108 before any database read.
		in.setExpiryDate("2030");
		assertFalse(offline.matchOfflineCampaign(conn, in, out));
		assertEquals("3108", out.getRcode());
	}
}
