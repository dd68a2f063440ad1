/*
 * Drives whole sale flows through the loyalty controllers with OnlineExample.send, and every test
 * starts from freshly seeded data. Each test checks the response code in ISO field 39, along with
 * the rows the controllers leave in TB_ONL_TXN, TB_ONL_TXN_DTL, TB_ONL_TXN_ERR and TB_AWARD_PBNLD
 * and the card's points. Many tests chain messages, so a void, refund or reversal only finds its
 * original after that original was sent in the same test. Some tests first change campaign,
 * balance or definition rows through execute or DbUtil. The test that changes the Sale bean's
 * timeout puts it back in a finally block.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tw.com.jaltetix.core.cp.online.OnlineExample.balance;
import static tw.com.jaltetix.core.cp.online.OnlineExample.send;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;

import java.util.Date;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.OnlineExample;
import tw.com.jaltetix.core.cp.online.loyalty.CacheTbTxnDef;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.util.DbUtil;

/**
 * The sale transactions through the controllers of sale.xml, on the example card 6600000000000001
 * (500 points; the award campaign gives 1 point per 100, 10 for the 1000.00 of the messages).
 */
public class SaleTest {

	/**
	 * The card whose points balance(CARD) reads in the assertions; the chip test replaces it in
	 * the messages with another card.
	 */
	private static final String CARD = "6600000000000001";

	@Before
	public void setUp() throws Exception {
		// Reseeding before each test gives every test the same starting rows, with the card at the
		// 500 points the balance assertions count from.
		OnlineExample.seed();
	}

	private static String code(String file) throws Exception {
		// Returns the answer's response code; a test that expects no answer at all uses send
		// directly, since this method reads the answer's ISO message.
		return send(file).getIsoMsg().getString(39);
	}

	private static String status(String invoice) throws Exception {
		// Reads the STATUS of the transaction with this LMS invoice number; the timeout test
		// relies on it giving null when no such row exists.
		return value("select STATUS from TB_ONL_TXN where LMS_INVOICE_NO = '" + invoice + "'");
	}

	@Test
	public void saleAwardsThePointsAndItsAdviceIsNoted() throws Exception {
		// The sale of 1000.00 awards 1 point per 100, so 500 + 10 gives the 510 checked below.
		LMSContext answer = send("sale_7607.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		assertTrue(answer.getLMSMsg().getHexStr(0xFF41).startsWith("88070000001000"));
		assertEquals(510, balance(CARD), 0);
		// The award is recorded as a detail row under code 8807 with 10 points, and the full 1000
		// goes to credit authorisation because nothing is redeemed here.
		assertEquals("8807:10", value("select TXN_CODE || ':' || cast(BONUS_QTY as int) from TB_ONL_TXN_DTL"
				+ " where LMS_INVOICE_NO = '000000000101'"));
		assertEquals("1000", value("select cast(CREDIT_AUTH_AMT as int) from TB_ONL_TXN where LMS_INVOICE_NO = '000000000101'"));
		// The advice for the same invoice is answered 00 and leaves ADVICE_FLAG at 000000 on the
		// sale.
		assertEquals("00", code("sale_7607_advice.xml"));
		assertEquals("000000", value("select ADVICE_FLAG from TB_ONL_TXN where LMS_INVOICE_NO = '000000000101'"));
	}

	@Test
	public void reversalUndoesTheSale() throws Exception {
		// The reversal finds the sale by its invoice 000000000101, marks it 9 and takes the 10
		// awarded points back, so the balance returns to 500.
		send("sale_7607.xml");
		assertEquals("00", code("sale_7607_reversal.xml"));
		assertEquals("9", status("000000000101"));
		assertEquals(500, balance(CARD), 0);
	}

	@Test
	public void voidTakesTheAwardBackAndItsReversalGivesItAgain() throws Exception {
		// sale_7607_2.xml makes the sale with invoice 000000000111 at 510 points; the void then
		// marks it C and removes the 10 points.
		send("sale_7607_2.xml");
		assertEquals("00", code("sale_7608.xml"));
		assertEquals("C", status("000000000111"));
		assertEquals(500, balance(CARD), 0);
		assertEquals("00", code("sale_7608_advice.xml"));
		// Reversing the void sets the sale back to 1, marks the void itself (invoice 000000000112)
		// 9 and gives the 10 points back.
		assertEquals("00", code("sale_7608_reversal.xml"));
		assertEquals("1", status("000000000111"));
		assertEquals("9", status("000000000112"));
		assertEquals(510, balance(CARD), 0);
	}

	@Test
	public void refundAndRefundVoidWithTheirReversals() throws Exception {
		// Balance trace: sale 510, refund 500, refund void 510, reversal of the refund void 500,
		// reversal of the refund 510; each reversal undoes only the step it names.
		send("sale_7607_2.xml");
		assertEquals("00", code("sale_7606.xml"));
		assertEquals("R", status("000000000111"));
		assertEquals(500, balance(CARD), 0);
		assertEquals("00", code("sale_7606_advice.xml"));
		assertEquals("00", code("sale_7609.xml"));
		assertEquals(510, balance(CARD), 0);
		assertEquals("00", code("sale_7609_advice.xml"));
		assertEquals("00", code("sale_7609_reversal.xml"));
		assertEquals(500, balance(CARD), 0);
		assertEquals("00", code("sale_7606_reversal.xml"));
		assertEquals("1", status("000000000111"));
		assertEquals(510, balance(CARD), 0);
	}

	@Test
	public void refundReversalPutsTheSaleAwardRowsBack() throws Exception {
		// listagg joins the STATUS of every award row of the sale, so the single character means
		// one row; the refund turns it to R and the refund's reversal turns it back to 1.
		String rows = "select listagg(STATUS, '') from TB_AWARD_PBNLD where LMS_INVOICE_NO = '000000000111'";
		send("sale_7607_2.xml");
		assertEquals("1", value(rows));
		send("sale_7606.xml");
		assertEquals("R", value(rows));
		assertEquals("00", code("sale_7606_reversal.xml"));
		assertEquals("1", value(rows));
	}

	/** 7617 pays 10 percent (the redeem campaign) with points, one a dollar. */
	@Test
	public void bonusRedeemSalePaysPartWithPoints() throws Exception {
		// Redeem trace: 10 percent of 1000 is 100, paid with 100 points at one a dollar, which
		// leaves 900 for credit. The card goes 500 - 100 + 10 = 410, so the award is still 10
		// points, as on the full 1000.
		assertEquals("00", code("sale_7617.xml"));
		assertEquals("1000:100:900", value("select cast(TXN_AMT as int) || ':' || cast(TXN_REDEEM_AMT as int) || ':'"
				+ " || cast(CREDIT_AUTH_AMT as int) from TB_ONL_TXN where LMS_INVOICE_NO = '000000000131'"));
		assertEquals(410, balance(CARD), 0);
	}

	@Test
	public void unknownCardOrTerminalIsRefused() throws Exception {
		// Both refusals are logged in TB_ONL_TXN_ERR; ordered by invoice, the two rows carry 1104
		// and then 1103.
		assertEquals("14", code("sale_7607_unknown_card.xml"));
		assertEquals("58", code("sale_7607_unknown_term.xml"));
		assertEquals("1104 1103", value("select listagg(ONL_RCODE, ' ') within group (order by LMS_INVOICE_NO)"
				+ " from TB_ONL_TXN_ERR where LMS_INVOICE_NO in ('000000000121', '000000000122')"));
	}

	@Test
	public void originalMustMatch() throws Exception {
		// a void without its sale is recorded as it is (SaleVoidOrigNotFound)
		assertEquals("00", code("sale_7608_no_orig.xml"));
		assertEquals("1", status("000000000123"));
		send("sale_7607.xml");
		send("sale_7607_2.xml");
		send("sale_7608.xml");
		LMSContext again = UnitTestUtil.readToContext("sale_7608.xml");
		// addHexStr replaces the FF2F of the file, the field the queries below read back as
		// LMS_INVOICE_NO. The repeated void is therefore logged under 000000000115, which falls in
		// the final query's range above 112.
		again.getLMSMsg().addHexStr(0xFF2F, "000000000115");
		assertEquals("25", send(again).getIsoMsg().getString(39)); // the sale is voided already: 1222
		LMSContext refund = UnitTestUtil.readToContext("sale_7606.xml");
		refund.getLMSMsg().addHexStr(0xFF34, "020076070000099900000000000101");
		assertEquals("13", send(refund).getIsoMsg().getString(39)); // not the sale's amount: 1244
		assertEquals("25", code("sale_7609.xml")); // FF34 names no refund: 1261
		assertEquals("1244 1261 1222", value("select listagg(ONL_RCODE, ' ') within group (order by LMS_INVOICE_NO)"
				+ " from TB_ONL_TXN_ERR where LMS_INVOICE_NO > '000000000112'"));
	}

	/**
	 * With rollbackWhenTimeout, a sale that outruns the controller's time limit before its commit
	 * is undone and gets no answer, as a late request does.
	 */
	@Test
	public void saleLateBeforeCommitIsUndoneAndNotAnswered() throws Exception {
		// The Sale bean from DefMain is changed directly, so the finally block must restore
		// timeout 0 and rollback off, or later tests would run under the limit of 1.
		BaseController sale = (BaseController) DefMain.getBean("Sale");
		sale.setTimeout(1);
		sale.setRollbackWhenTimeout(true);
		try {
			LMSContext ctx = UnitTestUtil.readToContext("sale_7607.xml");
			// Dating the start 10 ms back puts the sale past the controller's limit of 1, while
			// the context's own limit of 60000 stays far off, so only the controller's limit is
			// passed.
			ctx.setTimeTxInit(new Date(System.currentTimeMillis() - 10));
			ctx.setTimeoutValue(60000);
			// No answer, a balance still at 500 and no TB_ONL_TXN row for 101 together show that
			// the sale was rolled back rather than committed.
			assertNull(send(ctx));
			assertEquals(500, balance(CARD), 0);
			assertNull(status("000000000101"));
		} finally {
			sale.setTimeout(0);
			sale.setRollbackWhenTimeout(false);
		}
	}

	/** A promotion message of over 100 bytes with no line break in them is left out, not cut to one byte. */
	@Test
	public void longPromotionMessageWithoutLineBreakIsLeftOut() throws Exception {
		StringBuilder msg = new StringBuilder();
		// 120 characters, past the 100-byte limit, with no line break at which the text could be
		// cut.
		for (int i = 0; i < 120; i++) {
			msg.append('x');
		}
		execute("update TB_AWARD_PROG set PROMOTION_MSG = '" + msg + "' where PROG_ID = '100000000001'");
		LMSContext answer = send("sale_7607.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		// The answer carries no FF33 at all, rather than a shortened message.
		assertNull(answer.getLMSMsg().getStr(0xFF33));
	}

	/** With host points kept per account (mode A), the points a sale gives can be paid with. */
	@Test
	public void accountModeSalePointsCanBeRedeemed() throws Exception {
		// With BALANCE_TYPE A, the test reads the points from TB_ACCT_BAL, so the account's row is
		// recreated holding 500 to match the card's start.
		execute("update TB_BONUS_BASE set BALANCE_TYPE = 'A' where CARD_PRODUCT = 'LP01'");
		execute("delete from TB_ACCT_BAL where ACCT_ID = 'A100000001'");
		execute("insert into TB_ACCT_BAL (REGION_ID, ACCT_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BAL_BONUS_QTY)"
				+ " values ('TW', 'A100000001', '3000000001', '20000101', '20991231', 500)");
		// Points are the opening balance plus credits minus debits. Trace: 500 + 10 awarded = 510,
		// then 7617 redeems 100 and awards 10, giving 420.
		String points = "select cast(sum(BAL_BONUS_QTY + CR_BONUS_QTY - DB_BONUS_QTY) as int) from TB_ACCT_BAL"
				+ " where ACCT_ID = 'A100000001' and BONUS_ID = '3000000001'";
		assertEquals("00", code("sale_7607.xml"));
		assertEquals("510", value(points));
		assertEquals("00", code("sale_7617.xml"));
		assertEquals("420", value(points));
	}

	private static void execute(String sql) throws Exception {
		// Runs the update on the shared example connection and commits at once, so the change is
		// not left in an open transaction while the next message is processed.
		OnlineExample.conn.createStatement().executeUpdate(sql);
		OnlineExample.conn.commit();
	}

	/**
	 * 7677 with a rule of the redeem campaign that counts coupons 7000000001 at 1 a whole 10: the
	 * 22 coupons of one balance row pay 2 of the 1000.
	 */
	@Test
	public void cashExchangeSalePaysWholeTensOfCoupons() throws Exception {
		// The new rule, serial 02 of rule 0001 with multiple basis 10 and value 1, is the one that
		// counts coupons 7000000001 at 1 for each whole 10.
		DbUtil.sqlAction("insert into TB_REDEEM_PROG_RULE_CON (PROG_ID, RULE_ID, SERNO, BONUS_ID, POINT_MULTIPLE_PERCENT,"
				+ " POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY)"
				+ " values ('100000000002', '0001', '02', '7000000001', 'M', 10, 1, 0, '2')", OnlineExample.conn);
		Vector<String> params = new Vector<String>();
		params.add(CARD);
		// With 22 coupons on the card, 22 / 10 gives 2 whole tens, so 2 is paid and 998 is left
		// for credit.
		DbUtil.sqlAction("update TB_CARD_BAL set BAL_BONUS_QTY = 22 where CARD_NO = ? and BONUS_ID = '7000000001'", params,
				OnlineExample.conn);
		OnlineExample.conn.commit();
		LMSContext sale = UnitTestUtil.readToContext("sale_7617.xml");
		// addHexStr replaces the tags of the 7617 file: the code becomes 7677 and the invoice
		// becomes 141, which the query below reads.
		sale.getLMSMsg().addHexStr(0xFF21, "7677");
		sale.getLMSMsg().addHexStr(0xFF2F, "000000000141");
		sale.getLMSMsg().addHexStr(0xFF3D, "70000000010000002200");
		assertEquals("00", send(sale).getIsoMsg().getString(39));
		// TXN_REDEEM_AMT and CREDIT_AUTH_AMT are joined without a cast, so the expected text holds
		// their decimal form 2.0 and 998.0.
		assertEquals("1000:2.0:998.0", value("select cast(TXN_AMT as int) || ':' || TXN_REDEEM_AMT || ':'"
				+ " || CREDIT_AUTH_AMT from TB_ONL_TXN where LMS_INVOICE_NO = '000000000141'"));
	}

	/** 7657 with points at 2 a dollar: the 10 percent (100) takes 200 points and leaves 900 to pay. */
	@Test
	public void cashCouponSaleSubtractsThePointsWorthNotTheirCount() throws Exception {
		// Basis 2 doubles the points per dollar, but the amount redeemed stays at 100, as the
		// 100.0 and 900.0 below check.
		execute("update TB_REDEEM_PROG_RULE_CON set POINT_MULTIPLE_BASIS = 2 where PROG_ID = '100000000002'");
		LMSContext sale = UnitTestUtil.readToContext("sale_7617.xml");
		sale.getLMSMsg().addHexStr(0xFF21, "7657");
		sale.getLMSMsg().addHexStr(0xFF2F, "000000000142");
		assertEquals("00", send(sale).getIsoMsg().getString(39));
		assertEquals("1000:100.0:900.0", value("select cast(TXN_AMT as int) || ':' || TXN_REDEEM_AMT || ':'"
				+ " || CREDIT_AUTH_AMT from TB_ONL_TXN where LMS_INVOICE_NO = '000000000142'"));
		assertEquals(310, balance(CARD), 0); // 500 - 200 + the 10 awarded
	}

	/**
	 * With the award in chip points, the chip card 6600000000000002 (100 on its chip, FF38; no host
	 * points, so no host mode) has a sale, its refund and the refund's void each answered 00.
	 */
	@Test
	public void chipCardRefundIsVoided() throws Exception {
		// The programme, its rule and its quantity limit are all moved to bonus 1000000001
		// together, so the award is given in chip points.
		execute("update TB_AWARD_PROG set HOST_CHIP = 'C' where PROG_ID = '100000000001'");
		execute("update TB_AWARD_PROG_RULE_CONT set BONUS_ID = '1000000001' where PROG_ID = '100000000001'");
		execute("update TB_AWARD_PROG_QTY_LIMIT set BONUS_ID = '1000000001' where PROG_ID = '100000000001'");
		for (String file : new String[] { "sale_7607_2.xml", "sale_7606.xml", "sale_7609.xml" }) {
			// Each file gets the chip card in FF25 and its chip data in FF38, so the sale, the
			// refund and the refund's void all concern that card; the file name serves as the
			// assertion message.
			LMSContext ctx = UnitTestUtil.readToContext(file);
			ctx.getLMSMsg().addHexStr(0xFF25, "166600000000000002");
			ctx.getLMSMsg().addHexStr(0xFF38, "000001000000000000000000000000000000000020991231209912312099123120991231");
			assertEquals(file, "00", send(ctx).getIsoMsg().getString(39));
		}
	}

	/** The sign of a sale's award code is read as TB_TXN_DEF holds it, through a connection too. */
	@Test
	public void awardCodeSignIsReadAsHeld() throws Exception {
		execute("insert into TB_TXN_DEF (TXN_CODE, SIGN, SUM_TYPE) values ('8807', 'P', 'A')");
		try {
			// The row is committed before the lookup and deleted in finally, so other tests see no
			// 8807 row in TB_TXN_DEF.
			assertEquals("P", CacheTbTxnDef.getInstance().getValue("8807", OnlineExample.conn));
		} finally {
			execute("delete from TB_TXN_DEF where TXN_CODE = '8807'");
		}
	}
}
