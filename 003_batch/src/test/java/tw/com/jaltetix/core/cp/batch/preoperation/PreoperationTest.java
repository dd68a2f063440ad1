/*
 * Runs the preoperation batch jobs on a test database and checks the balance rows they leave.
 * setUp empties five transaction and log tables and commits, so each test counts only rows that
 * its own jobs write. Each test passes GenericRun.run a seed script, a job name and the run date
 * 20240315, and expects the result code "0000". The assertions then read rows back as "|"-joined
 * strings and compare them whole.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.generic.GenericRun;
import tw.com.jaltetix.util.DbUtil;

/**
 * ExtendedPoint and UpdateBadCardBalance / UpdateBadCustomBalance (bad-balance transfer) on their example rows.
 */
public class PreoperationTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		// The balance tables are not cleared here, so the seed scripts given to GenericRun.run
		// must set them up.
		for (String t : new String[] { "TB_TRANS_DTL", "TB_BAL_UPDATE", "TB_BAL_UPDATE_DTL", "TB_BONUS_EXTEND_LOG", "TB_BADBONUS_TRANSFER_LOG" }) {
			DbUtil.sqlAction("delete from " + t, conn);
		}
		conn.commit();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	@Test
	public void extendedPointsMoveIntoTheNewPeriod() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "ExtendedPoint/example.sql", "ExtendedPoint", "20240315"));
		// The 20240214 balance is marked extended on the run date with 50 points, while the
		// 20251231 balance stays unextended (null, 0).
		assertEquals("20240214|20240315|50,20251231|null|0", String.join(",", DbUtil.getColumn("select BONUS_EDATE || '|' || nvl(EXTEND_DATE, 'null')"
				+ " || '|' || cast(EXTEND_QTY as int) from TB_CARD_BAL where CARD_NO = '1000000000000001' order by BONUS_EDATE", conn)));
		// The 50 extended points land as a credit on the 20251231 balance, so the quantity is
		// moved rather than created.
		assertEquals("50", GenericRun.value(conn, "select cast(CR_BONUS_QTY as int) from TB_CARD_BAL where CARD_NO = '1000000000000001' and BONUS_EDATE = '20251231'"));
		String invoice = GenericRun.value(conn, "select TRANS_LMS_INVOICE_NO from TB_BONUS_EXTEND_LOG where ORIG_BONUS_EDATE = '20240214'");
		// The invoice from the extend log must tie one transaction, its detail and its balance
		// update together: pcode 7917, detail code 8957, 50 points, sign P.
		assertEquals("7917|8957|50|P", GenericRun.value(conn, "select t.P_CODE, d.TXN_CODE, cast(d.BONUS_QTY as int), u.SIGN from TB_TRANS t, TB_TRANS_DTL d,"
				+ " TB_BAL_UPDATE_DTL u where t.LMS_INVOICE_NO = '" + invoice + "' and d.LMS_INVOICE_NO = t.LMS_INVOICE_NO and u.LMS_INVOICE_NO = t.LMS_INVOICE_NO"));
	}

	@Test
	public void badCardAndCustomBalancesMoveIntoTheValidPeriod() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "bad-balance-example.sql", "UpdateBadCardBalance", "20240315"));
		// No seed script is given, so this job works on the rows seeded by the card run above.
		assertEquals("0000", GenericRun.run(conn, "UpdateBadCustomBalance", "20240315"));
		String[] tables = { "TB_CARD_BAL where CARD_NO = '1000000000000001'", "TB_CUST_BAL where CUST_ID = 'C000000001'" };
		for (String t : tables) {
			// Both the card and the customer balance get the same result. The expired 20230101
			// balance is emptied, with 30 debited, the run date as its bad date and rcode 0000.
			// The valid 20240101 balance holds 100 and shows the same 30.
			assertEquals("20230101|0|30|20240315|0000,20240101|100|30|null|null", String.join(",", DbUtil.getColumn("select BONUS_SDATE || '|' || cast(BAL_BONUS_QTY as int)"
					+ " || '|' || cast(DB_BONUS_QTY as int) || '|' || nvl(BAD_BONUS_DATE, 'null') || '|' || nvl(BAD_BONUS_RCODE, 'null') from " + t + " order by 1", conn)));
		}
		// There is one 8967 detail per balance type, C for the card and U for the customer, and
		// each moves 30 into the 20240101 balance.
		assertEquals("C:30:20240101,U:30:20240101", String.join(",", DbUtil.getColumn("select d.BALANCE_TYPE || ':' || cast(d.BONUS_QTY as int) || ':' || d.BONUS_SDATE"
				+ " from TB_BADBONUS_TRANSFER_LOG l, TB_TRANS_DTL d where d.LMS_INVOICE_NO = l.TRANS_LMS_INVOICE_NO and d.TXN_CODE = '8967' order by 1", conn)));
		// There is exactly one balance update with pcode 7917 for the card, so the card transfer
		// is not written twice.
		assertEquals(1, DbUtil.getInteger("select count(*) from TB_BAL_UPDATE where P_CODE = '7917' and CARD_NO = '1000000000000001'", conn));
	}
}
