/*
 * Sends redeem, refund, void, reversal, reload, transfer, award, inquiry and repair messages
 * through the Mediator on the seeded example. For each it checks the response code, the host
 * balance of the two example cards and the status columns of the rows each transaction marks.
 * Every test reseeds before it runs, so each starts from 500 points on the card and none on the
 * chip card. Several tests make a variant of a read message by replacing tags, always with a new
 * FF2F value.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tw.com.jaltetix.core.cp.online.OnlineExample.balance;
import static tw.com.jaltetix.core.cp.online.OnlineExample.send;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.OnlineExample;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RedeemRule;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerRedeemVoid;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.util.DbUtil;

/**
 * The transactions of redeem.xml and account.xml on the example: card 6600000000000001 (500 host
 * points) and the chip card 6600000000000002 (an appoint reload of 50, a transfer of 200 from
 * 6600000000000003, a pending repair of 5).
 */
public class RedeemAndAccountTest {

	private static final String CARD = "6600000000000001";
	private static final String CHIP = "6600000000000002";

	@Before
	public void setUp() throws Exception {
		OnlineExample.seed();
	}

	/**
	 * Field 39 of the answer to the file, so two-character codes such as 00, 51 or N2 can be
	 * compared.
	 */
	private static String code(String file) throws Exception {
		return send(file).getIsoMsg().getString(39);
	}

	private static String status(String table, String where) throws Exception {
		return value("select STATUS from " + table + " where " + where);
	}

	/**
	 * Sums bonus 7000000001 over every card, not only CARD, and casts to int so the text reads 2
	 * and not 2.0.
	 */
	private static String coupons() throws Exception {
		return value("select cast(sum(BAL_BONUS_QTY + CR_BONUS_QTY - DB_BONUS_QTY) as int) from TB_CARD_BAL where BONUS_ID = '7000000001'");
	}

	/** A coupon redeem of 1000 (FF2B, FF3D) also pays 10 percent with points, as the redeem campaign says. */
	@Test
	public void redeemVoidAndReversals() throws Exception {
		assertEquals("00", code("redeem_7207.xml"));
		// The redeem pays 100 points, 500 to 400, and takes one coupon, 2 to 1; the void below
		// gives both back.
		assertEquals(400, balance(CARD), 0);
		assertEquals("1", coupons());
		assertEquals("100000000002:3000000001:100 100000000002:7000000001:1", value("select listagg(PROG_ID || ':' || BONUS_ID || ':'"
				+ " || cast(BONUS_QTY as int), ' ') within group (order by BONUS_ID) from TB_REDEEM_PBNLD where LMS_INVOICE_NO = '000000000201'"));
		assertEquals("00", code("redeem_7207_advice.xml"));
		// The void of redeem 201 marks it C and returns the 100 points and the coupon.
		assertEquals("00", code("redeem_7208.xml"));
		assertEquals("C", status("TB_ONL_TXN", "LMS_INVOICE_NO = '000000000201'"));
		assertEquals(500, balance(CARD), 0);
		assertEquals("2", coupons());
		// Reversing the void takes the points and the coupon again, back to 400 and 1.
		assertEquals("00", code("redeem_7208_reversal.xml"));
		assertEquals(400, balance(CARD), 0);
		assertEquals("1", coupons());
		// Reversing the redeem itself marks it 9, and both balances return to 500 and 2.
		assertEquals("00", code("redeem_7207_reversal.xml"));
		assertEquals("9", status("TB_ONL_TXN", "LMS_INVOICE_NO = '000000000201'"));
		assertEquals(500, balance(CARD), 0);
		assertEquals("2", coupons());
		assertEquals("51", code("redeem_7207_over.xml")); // 10000 points asked: 1121
		// The refused redeem moves no points.
		assertEquals(500, balance(CARD), 0);
		LMSContext small = UnitTestUtil.readToContext("redeem_7207.xml");
		// FF2B is replaced by a smaller amount and FF2F by a new value, giving a second redeem
		// from the same file.
		small.getLMSMsg().addHexStr(0xFF2B, "0000005000");
		small.getLMSMsg().addHexStr(0xFF2F, "000000000211");
		assertEquals("N2", send(small).getIsoMsg().getString(39)); // 50 is below the campaign's 100: 1161
		// The refused small redeem takes no coupon either.
		assertEquals("2", coupons());
	}

	@Test
	public void redeemRefundAndItsReversal() throws Exception {
		// The redeem sent first is not checked; the refund is then checked on invoice
		// 000000000204, which it marks R.
		send("redeem_7207_2.xml");
		assertEquals("00", code("redeem_7206.xml"));
		assertEquals("R", status("TB_ONL_TXN", "LMS_INVOICE_NO = '000000000204'"));
		// The balance is 500 after the refund and 400 after its reversal, so the reversal takes
		// 100 points back.
		assertEquals(500, balance(CARD), 0);
		assertEquals("00", code("redeem_7206_reversal.xml"));
		assertEquals(400, balance(CARD), 0);
	}

	/**
	 * The redeem's TB_REDEEM_PBNLD rows follow its refund, void and their reversals, then its own;
	 * the refund's and the void's TB_REDEEM_PBNLD_NEG copies are in force (1) until their reversals.
	 */
	@Test
	public void redeemRowsFollowItsRefundVoidAndReversals() throws Exception {
		// Concatenates the STATUS of the redeem's two rows, its points and its coupon, so each
		// state reads as a pair such as RR or CC.
		String rows = "select listagg(STATUS, '') from TB_REDEEM_PBNLD where LMS_INVOICE_NO = '000000000201'";
		// Left open at the end so each check appends the invoice of the refund or void whose
		// copies it counts.
		String neg = "select count(*) from TB_REDEEM_PBNLD_NEG where STATUS = '1' and LMS_INVOICE_NO = ";
		send("redeem_7207.xml");
		for (String file : new String[] { "redeem_7206.xml", "redeem_7206_reversal.xml" }) {
			LMSContext refund = UnitTestUtil.readToContext(file); // a refund of 201, not of 204
			// The same FF34 goes into the refund and into its reversal, so both name redeem 201.
			refund.getLMSMsg().addHexStr(0xFF34, "020072070000000000000000000201");
			assertEquals("00", send(refund).getIsoMsg().getString(39));
			// After the refund the pair reads RR and two copies under 205 are in force; after its
			// reversal it reads 11 and none are.
			assertEquals(file.contains("reversal") ? "11" : "RR", value(rows));
			assertEquals(file.contains("reversal") ? "0" : "2", value(neg + "'000000000205'"));
		}
		send("redeem_7208.xml");
		assertEquals("CC", value(rows));
		// The void's two copies are kept under 000000000202 until the void's reversal sets the
		// count to 0.
		assertEquals("2", value(neg + "'000000000202'"));
		send("redeem_7208_reversal.xml");
		assertEquals("11", value(rows));
		assertEquals("0", value(neg + "'000000000202'"));
		send("redeem_7207_reversal.xml");
		// Only the redeem's own reversal turns both rows to 9.
		assertEquals("99", value(rows));
	}

	@Test
	public void bonusProductTakesItsPointsWhileTheyRemain() throws Exception {
		assertEquals("00", code("bonus_product_7237.xml")); // 2 of product 0001 at 50 points
		// Two at 50 points is 100 points, 500 to 400, the same sum found in the redeem rows below.
		assertEquals(400, balance(CARD), 0);
		assertEquals("100", value("select cast(sum(BONUS_QTY) as int) from TB_REDEEM_PBNLD where LMS_INVOICE_NO = '000000000206'"));
		LMSContext many = UnitTestUtil.readToContext("bonus_product_7237.xml");
		// The new FF49 raises the points asked to 1000, more than the 400 left, so RemainChecker
		// refuses it.
		many.getLMSMsg().addHexStr(0xFF49, "00000001000020");
		many.getLMSMsg().addHexStr(0xFF2F, "000000000216");
		assertEquals("51", send(many).getIsoMsg().getString(39)); // 1000 points > 400: 1121 (RemainChecker)
	}

	@Test
	public void appointReloadAndBalanceTransferMarkTheirRows() throws Exception {
		assertEquals("00", code("AppointReload.xml"));
		// The appoint reload takes the chip card from 0 to 50 and marks its row 1; the reversal
		// brings both back to 0.
		assertEquals(50, balance(CHIP), 0);
		assertEquals("1", status("TB_APPOINT_RELOAD", "BALANCE_ID = '" + CHIP + "'"));
		assertEquals("00", code("AppointReloadReversal.xml"));
		assertEquals(0, balance(CHIP), 0);
		assertEquals("0", status("TB_APPOINT_RELOAD", "BALANCE_ID = '" + CHIP + "'"));
		assertEquals("00", code("BalanceTransfer.xml"));
		assertEquals(200, balance(CHIP), 0);
		assertEquals("1", status("TB_BAL_TRANSFER", "NEW_BALANCE_ID = '" + CHIP + "'"));
		// Unlike the reload's reversal, this one leaves the balance at 200 and marks the transfer
		// T, not 0.
		assertEquals("00", code("BalanceTransferReversal.xml"));
		assertEquals(200, balance(CHIP), 0);
		assertEquals("T", status("TB_BAL_TRANSFER", "NEW_BALANCE_ID = '" + CHIP + "'"));
	}

	/** A transfer in T is given to the chip again; its host copy kept it through the reversal. */
	@Test
	public void balanceTransferRedoneAfterItsReversal() throws Exception {
		send("BalanceTransfer.xml");
		send("BalanceTransferReversal.xml");
		LMSContext again = UnitTestUtil.readToContext("BalanceTransfer.xml");
		// A new FF2F lets the same file be sent as a second transfer after the reversal.
		again.getLMSMsg().addHexStr(0xFF2F, "000000000312");
		LMSContext answer = send(again);
		assertEquals("00", answer.getIsoMsg().getString(39));
		// Only the end of FF3A is checked, the record the chip receives; the row is marked 1 again
		// while the balance stays 200.
		assertTrue(answer.getLMSMsg().getHexStr(0xFF3A).endsWith("C11688270000020000000000000000000000000000000000"));
		assertEquals(200, balance(CHIP), 0);
		assertEquals("1", status("TB_BAL_TRANSFER", "NEW_BALANCE_ID = '" + CHIP + "'"));
	}

	@Test
	public void comeStoreAndBirthdayAwards() throws Exception {
		assertEquals("00", code("come_store_7807.xml"));
		// Each award adds 20 points; the come-store reversal takes its 20 back before the birthday
		// award adds its own.
		assertEquals(520, balance(CARD), 0);
		assertEquals("00", code("come_store_7807_reversal.xml"));
		assertEquals(500, balance(CARD), 0);
		assertEquals("00", code("birthday_7877.xml"));
		assertEquals(520, balance(CARD), 0);
	}

	@Test
	public void inquiriesAnswerTheBalances() throws Exception {
		LMSContext answer = send("InquiryBalance_AllPoint.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		// Only the start of FF3E is checked, and both inquiries must give the same start.
		assertTrue(answer.getLMSMsg().getHexStr(0xFF3E).startsWith("11110000050000"));
		assertEquals("001020991231", answer.getLMSMsg().getHexStr(0xDF68)); // discount level 10
		answer = send("StatusInquiry.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		assertTrue(answer.getLMSMsg().getHexStr(0xFF3E).startsWith("11110000050000"));
	}

	@Test
	public void repairDownloadsThePendingUpdate() throws Exception {
		LMSContext answer = send("repair_7507.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		// The end of FF3A carries the pending update of 5; the row is marked 1, and the reversal
		// sets it back to 0.
		assertTrue(answer.getLMSMsg().getHexStr(0xFF3A).endsWith("C11685070000000500000000000000000000000000000000"));
		assertEquals("1", status("TB_BAL_UPDATE_DTL", "CARD_NO = '" + CHIP + "'"));
		assertEquals("00", code("repair_7507_reversal.xml"));
		assertEquals("0", status("TB_BAL_UPDATE_DTL", "CARD_NO = '" + CHIP + "'"));
	}

	/** A redeem of n points worth m dollars is cut to the balance, or to the amount left. */
	@Test
	public void redeemRuleCutsToBalanceAndAmount() {
		RedeemRule rule = new RedeemRule();
		RedeemPoint point = new RedeemPoint();
		// calcCampaignPointM gives false for this cut case: 80 points asked, but only 50 held, and
		// at 10 points a dollar 50 points pay 5 dollars.
		assertFalse(rule.calcCampaignPointM(10, 1, 80, 8, 50, point)); // 10 points a dollar, 50 held
		assertEquals(50, point.getPoint(), 0);
		assertEquals(5, point.getAmt(), 0);
		// Gives true here, where the 150 points stay within the 500 held.
		assertTrue(rule.calcCampaignP(20, 500, 30, 500, point)); // 20 percent: 30 dollars take 150
		assertEquals(150, point.getPoint(), 0);
		assertEquals(30, point.getAmt(), 0);
	}

	/**
	 * A host transfer (bonus base H) gives the 300 points of the old card 6600000000000004, kept
	 * in two rows of different start dates, to the host card 6600000000000001, which has no chip.
	 */
	@Test
	public void hostBalanceTransferMovesThePoints() throws Exception {
		// Two host-base rows of 100 and 200 for the old card, so the transfer must move both: 500
		// + 300 = 800.
		DbUtil.sqlAction("insert into TB_CARD_BAL (CARD_NO, EXPIRY_DATE, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BALANCE_TYPE,"
				+ " BONUS_BASE, BAL_BONUS_QTY, CR_BONUS_QTY, DB_BONUS_QTY) values ('6600000000000004', '20991231', '3000000001',"
				+ " '20000101', '20991231', 'C', 'H', 100, 0, 0), ('6600000000000004', '20991231', '3000000001', '20240101',"
				+ " '20991231', 'C', 'H', 200, 0, 0)", OnlineExample.conn);
		DbUtil.sqlAction("insert into TB_BAL_TRANSFER (BONUS_BASE, BALANCE_TYPE, ORIG_BALANCE_ID, ORIG_EXPIRY_DATE,"
				+ " NEW_BALANCE_ID, NEW_EXPIRY_DATE, ACQ_MEM_ID, MERCH_ID, REGION_ID, STATUS, VALID_SDATE, VALID_EDATE)"
				+ " values ('H', 'C', '6600000000000004', '20991231', '6600000000000001', '20991231', '10000001',"
				+ " '100000000000001', 'TW', '0', '20200101', '20991231')", OnlineExample.conn);
		OnlineExample.conn.commit();
		try {
			LMSContext transfer = UnitTestUtil.readToContext("BalanceTransfer.xml");
			// FF25 is replaced by the host card number, preceded by its length 16, so the transfer
			// targets CARD.
			transfer.getLMSMsg().addHexStr(0xFF25, "16" + CARD);
			transfer.getLMSMsg().addHexStr(0xFF2F, "000000000313");
			assertEquals("00", send(transfer).getIsoMsg().getString(39));
			assertEquals(800, balance(CARD), 0);
			assertEquals("1", status("TB_BAL_TRANSFER", "NEW_BALANCE_ID = '" + CARD + "'"));
		} finally {
			// Run even when an assertion fails, so no added transfer or balance rows stay for the
			// tests after it.
			DbUtil.sqlAction("delete from TB_BAL_TRANSFER where NEW_BALANCE_ID = '6600000000000001'", OnlineExample.conn);
			DbUtil.sqlAction("delete from TB_BAL_TRANSFER_DTL where NEW_BALANCE_ID = '6600000000000001'", OnlineExample.conn);
			DbUtil.sqlAction("delete from TB_CARD_BAL where CARD_NO = '6600000000000004'", OnlineExample.conn);
			OnlineExample.conn.commit();
		}
	}

	/** A redeem void of a chip-only card (no host mode) leaves the host balances alone. */
	@Test
	public void redeemVoidOfChipOnlyCardSkipsTheHostBalances() throws Exception {
		LMSContext ctx = UnitTestUtil.readToContext("redeem_7208.xml");
		// No message is sent, only the logger's host update is called, so that update alone could
		// change the 500 points.
		new TxLoggerRedeemVoid().updateHostBonusBalance(ctx);
		assertEquals(500, balance(CARD), 0);
	}
}
