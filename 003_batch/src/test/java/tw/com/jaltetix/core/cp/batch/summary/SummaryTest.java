/*
 * Runs the summary batch jobs for 20240315 on rows seeded before each test and checks the sums
 * against those rows. Most tests run their jobs twice in a loop, and the second pass must give
 * exactly the same rows, so a rerun must not add to sums already written. The rows helper turns an
 * ordered one-column query into a single comma-joined string, so one assertEquals checks a whole
 * table.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.generic.GenericRun;
import tw.com.jaltetix.util.DbUtil;

/**
 * TransactionCountSummary and the summaries on their example rows: the sums equal the seeded transactions, and a rerun (the run
 * first recovers the date) gives the same sums.
 */
public class SummaryTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		// Each test starts from the rows of summary-example.sql.
		GenericRun.seed(conn, "summary-example.sql");
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Joins the values in query order, so the string is only stable when the query has an order
	 * by. An empty result gives "".
	 */
	private String rows(String sql) throws Exception {
		return String.join(",", DbUtil.getColumn(sql, conn));
	}

	@Test
	public void bonusClosesAtOpeningPlusCreditMinusDebitAndRerunKeepsIt() throws Exception {
		// Two passes prove that a rerun on the same date replaces the sums instead of adding to
		// them.
		for (int run = 0; run < 2; run++) {
			assertEquals("0000", GenericRun.run(conn, "SumBonus", "20240315"));
			// The 20240314 close of 100 is the 20240315 opening, and with A 70 and D 30 from the
			// next assertion, 100 + 70 − 30 = 140.
			assertEquals("20240314:80:100,20240315:100:140", rows("select PROC_DATE || ':' || cast(OPEN_BAL as int) || ':' || cast(CLOSE_BAL as int)"
					+ " from TB_BONUS_SUM where BONUS_ID = 'B001' and CARD_PRODUCT = 'CP01' order by PROC_DATE"));
			assertEquals("A:70,D:30", rows("select SUM_TYPE || ':' || cast(BONUS_QTY as int) from TB_BONUS_SUM_DTL where PROC_DATE = '20240315' order by 1"));
			// Three detail rows carry the summary date, and still three after the rerun.
			assertEquals(3, DbUtil.getInteger("select count(*) from TB_TRANS_DTL where BONUS_SUM_DATE = '20240315'", conn));
		}
	}

	@Test
	public void cardProductAndMerchantRewardSumsAndRerun() throws Exception {
		for (int run = 0; run < 2; run++) {
			assertEquals("0000", GenericRun.run(conn, "SumCardProduct", "20240315"));
			assertEquals("0000", GenericRun.run(conn, "SumPbnld", "20240315"));
			// One row holds 2 transactions on one card: amount 1500, of which 1470 is credit
			// authorised and 30 redeemed.
			assertEquals("00000001|CP01|7647|TWD|2|1500|1470|30|1", GenericRun.value(conn, "select ISS_MEM_ID, CARD_PRODUCT, P_CODE, CURRENCY_CODE,"
					+ " cast(TXN_CNT as int), cast(TXN_AMT as int), cast(CREDIT_AUTH_AMT as int), cast(TXN_REDEEM_AMT as int), cast(TXN_CARD_CNT as int)"
					+ " from TB_CARD_PRODUCT_SUM where PROC_DATE = '20240315'"));
			assertEquals("8817:70:2,8827:30:1", rows("select TXN_CODE || ':' || cast(BONUS_QTY as int) || ':' || cast(TTL_CNT as int)"
					+ " from TB_CARD_PRODUCT_SUM_DTL where PROC_DATE = '20240315' order by 1"));
			// Rows are split by program type, program and transaction type. AP01 has two N
			// transactions worth 1500 and 70 points, and one R transaction.
			assertEquals("A:AP01:N:2:1500:70,A:AP01:R:1:100:5,R:RP01:N:1:500:30", rows("select PROG_TYPE || ':' || PROG_ID || ':' || TXN_TYPE || ':'"
					+ " || cast(TXN_CNT as int) || ':' || cast(TXN_AMT as int) || ':' || cast(BONUS_QTY as int) from TB_PBNLD_SUM where TXN_DATE = '20240315' order by 1"));
		}
	}

	@Test
	public void merchantRedeemCountIsTheNumberOfRedeems() throws Exception {
		// Adds a second redeem to RP01 (amount 200, 10 points) and commits it before the job runs.
		DbUtil.sqlAction("insert into TB_REDEEM_PBNLD (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, MERCH_ID, PROG_ID, CARD_PRODUCT, CURRENCY_CODE,"
				+ " TXN_AMT, CREDIT_AUTH_AMT, TXN_REDEEM_AMT, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, STATUS, TXN_DATE, PAR_MON, PAR_DAY)"
				+ " values ('1000000000000001', '2612', '0004', '7647', '000000000000001', 'RP01', 'CP01', 'TWD', 200, 190, 10, 'B001',"
				+ " '20240101', '20241231', 10, '1', '20240315', '03', '15')", conn);
		conn.commit();
		assertEquals("0000", GenericRun.run(conn, "SumPbnld", "20240315"));
		// The RP01 row now counts both redeems: 1 + 1 = 2 transactions, 500 + 200 = 700 and 30 +
		// 10 = 40 points.
		assertEquals("R:RP01:N:2:700:40", rows("select PROG_TYPE || ':' || PROG_ID || ':' || TXN_TYPE || ':' || cast(TXN_CNT as int) || ':'"
				+ " || cast(TXN_AMT as int) || ':' || cast(BONUS_QTY as int) from TB_PBNLD_SUM where TXN_DATE = '20240315' and PROG_TYPE = 'R'"));
	}

	@Test
	public void transactionCountPerAcquirerAndHour() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "TransactionCountSummary/example.sql", "TransactionCountSummary", "20240315"));
		// Counts are grouped by acquirer and transaction hour for the 20240314 transactions
		// processed on 20240315: two for acquirer 00000001 at hour 09, and one for 00000002 at
		// hour 10.
		assertEquals("00000001:09:2,00000002:10:1", rows("select ACQ_MEM_ID || ':' || TXN_HOUR || ':' || cast(TXN_CNT as int) from TB_TXN_CNT_SUM"
				+ " where PROC_DATE = '20240315' and TXN_DATE = '20240314' order by 1"));
	}
}
