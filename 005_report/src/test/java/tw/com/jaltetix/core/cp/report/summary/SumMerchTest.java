/*
 * Seeds the example rows and runs SumMerch for 20240315 twice, checking the rcode and the sums
 * after each run.
 */
package tw.com.jaltetix.core.cp.report.summary;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.generic.GenericRun;
import tw.com.jaltetix.util.DbUtil;

/**
 * SumMerch on the summary example rows: the merchant's sums equal the seeded transactions, also after a
 * rerun of the date.
 */
public class SumMerchTest {

	@Test
	public void merchantSumsAndRerun() throws Exception {
		Connection conn = TestDb.open();
		GenericRun.seed(conn, "summary-example.sql");
		// The second pass checks that rerunning the same date leaves the same single rows, not
		// doubled counts.
		for (int run = 0; run < 2; run++) {
			assertEquals("0000", GenericRun.run(conn, "SumMerch", "20240315"));
			// Two transactions total 1500, which is 1470 credit plus 30 redeemed.
			assertEquals("00000001|00000001|7647|2|1500|1470|30", GenericRun.value(conn, "select ISS_MEM_ID, ACQ_MEM_ID, P_CODE, cast(TXN_CNT as int),"
					+ " cast(TXN_AMT as int), cast(CREDIT_AUTH_AMT as int), cast(TXN_REDEEM_AMT as int) from TB_MERCH_SUM"
					+ " where PROC_DATE = '20240315' and MERCH_ID = '000000000000001'"));
			// The detail rows are ordered by their concatenated text: code 8817 with 70 bonus over
			// 2 transactions, then 8827 with 30 bonus over 1.
			assertEquals("8817:70:2,8827:30:1", String.join(",", DbUtil.getColumn("select TXN_CODE || ':' || cast(BONUS_QTY as int) || ':' || cast(TTL_CNT as int)"
					+ " from TB_MERCH_SUM_DTL where PROC_DATE = '20240315' order by 1", conn)));
		}
		conn.close();
	}
}
