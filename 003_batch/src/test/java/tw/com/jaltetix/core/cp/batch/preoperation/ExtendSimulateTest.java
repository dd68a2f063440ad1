/*
 * Runs the two coupon-extension jobs and the two simulated-download jobs on their examples. Each
 * job is configured the way its main would configure it, since main ends with System.exit. Most
 * tests go through run, which loads testdata/batch/<example>.sql, empties TB_BATCH_RESULT, calls
 * the job's run(null) and returns the recorded RCODE. Other tests subclass a job or one of its
 * steps to make it fail, then check which rows changed or which exception escaped.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileReader;
import java.sql.Connection;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.impfiles.ImpRun;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * ExtendCouponChipBase, ExtendCouponHostBase, SimulateAppointReloadDownload and
 * SimulateBalTransferDownload on their examples (set up as their main methods do, which end with System.exit).
 */
public class ExtendSimulateTest {

	/**
	 * Connection for one test, opened in setUp and closed in tearDown.
	 */
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	private String run(String example, AbstractBatchBasic job) throws Exception {
		// The example is loaded and the result table emptied and committed before the job starts,
		// so the single RCODE read afterwards belongs to this job.
		RunScript.execute(conn, new FileReader("testdata/batch/" + example + ".sql"));
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		conn.commit();
		job.run(null);
		return ImpRun.value(conn, "select RCODE from TB_BATCH_RESULT");
	}

	private String value(String sql) throws Exception {
		return ImpRun.value(conn, sql);
	}

	/**
	 * ExtendCouponChipBase on 20240315 over the chip coupons, as its main sets it up.
	 */
	private ExtendCouponChipBase chipBaseJob() {
		// Uses the shared instance from getInstance. The overload below also accepts a subclassed
		// job.
		return chipBaseJob(ExtendCouponChipBase.getInstance());
	}

	private ExtendCouponChipBase chipBaseJob(ExtendCouponChipBase job) {
		// The run date comes from the date system property; the bonus condition limits the job to
		// chip coupons (type C, nature C), and transactions get TXN_SRC X.
		System.setProperty("date", "20240315");
		job.setBonusIdCond("select bonus_id from TB_BONUS where bonus_type='C' and bonus_nature='C'");
		job.setTxnSrc("X");
		return job;
	}

	/** A second chip card, 603, with 8 coupons of C001 due to be extended. */
	private void addCard603() throws Exception {
		// The card and its balances are deleted first, so the inserts cannot collide with rows the
		// example may already hold.
		DbUtil.sqlAction("delete from TB_CARD where CARD_NO = '1000000000000603'", conn);
		DbUtil.sqlAction("delete from TB_CARD_BAL where CARD_NO = '1000000000000603'", conn);
		DbUtil.sqlAction("insert into TB_CARD (CARD_NO, EXPIRY_DATE, MEM_ID, CARD_PRODUCT, REGION_ID, CUST_ID, STATUS)"
				+ " values ('1000000000000603', '20261231', '00000001', 'CP01', 'R0000006', 'C0000603', '3')", conn);
		// Gives card 603 eight credited coupons of C001 in the 20240101 to 20240229 window.
		DbUtil.sqlAction("insert into TB_CARD_BAL (CARD_NO, EXPIRY_DATE, BONUS_ID, BONUS_SDATE, BONUS_EDATE, CR_BONUS_QTY, DB_BONUS_QTY, BAL_BONUS_QTY)"
				+ " values ('1000000000000603', '20261231', 'C001', '20240101', '20240229', 8, 0, 0)", conn);
	}

	@Test
	public void extendCouponChipBase() throws Exception {
		ExtendCouponChipBase job = chipBaseJob();
		assertEquals("0000", run("ExtendCouponChipBase", job));
		// On card 601, the old 20240101 to 20240229 row keeps CR 30 and records 25 extended on
		// 20240315, while a new 20240301 to 20240630 row is credited those 25 points.
		assertEquals("20240101|20240229|30|20240315|25,20240301|20240630|25|null|null", value("select BONUS_SDATE, BONUS_EDATE, CR_BONUS_QTY,"
				+ " EXTEND_DATE, EXTEND_QTY from TB_CARD_BAL where CARD_NO = '1000000000000601' order by 1"));
		assertEquals("7917|X|8957|25|P", value("select t.P_CODE, t.TXN_SRC, d.TXN_CODE, d.BONUS_QTY, u.SIGN from TB_TRANS t, TB_TRANS_DTL d,"
				+ " TB_BAL_UPDATE_DTL u where t.CARD_NO = '1000000000000601' and d.LMS_INVOICE_NO = t.LMS_INVOICE_NO and u.LMS_INVOICE_NO = t.LMS_INVOICE_NO"));
		// Only the extension for 20240229 is processed (STATUS 1, 0000 on 20240315); the one for
		// 20240331 stays at 0.
		assertEquals("20240229|1|20240315|0000,20240331|0|null|null", value("select ORIG_BONUS_EDATE, STATUS, PROC_DATE, BATCH_RCODE"
				+ " from TB_BONUS_EXTEND where BONUS_ID = 'C001' order by 1"));
	}

	@Test
	public void extendCouponChipBaseCommitsEachPageBeforeReadingTheNext() throws Exception {
		ExtendCouponChipBase job = chipBaseJob();
		// Reading one row per page and committing every two rows makes the job read several pages;
		// both cards must still be extended.
		job.setSelectTxnSize(1);
		job.setCommitCount(2);
		addCard603();
		assertEquals("0000", run("ExtendCouponChipBase", job));
		assertEquals("1000000000000601|20240315|25,1000000000000603|20240315|8", value("select CARD_NO, EXTEND_DATE, EXTEND_QTY from TB_CARD_BAL"
				+ " where CARD_NO in ('1000000000000601', '1000000000000603') and BONUS_SDATE = '20240101' order by 1"));
		// Both new 20240301 rows receive exactly the amount extended from the old rows: 25 for 601
		// and 8 for 603.
		assertEquals("1000000000000601|25,1000000000000603|8", value("select CARD_NO, CR_BONUS_QTY from TB_CARD_BAL"
				+ " where CARD_NO in ('1000000000000601', '1000000000000603') and BONUS_SDATE = '20240301' order by 1"));
	}

	@Test
	public void extendCouponChipBaseReachesTheRowsAfterOneThatFailsTheReExtendCheck() throws Exception {
		ExtendCouponChipBase job = new ExtendCouponChipBase() {
			@Override
			protected Boolean checkReExtend(Connection c, BalanceInfo b) {
				// The check fails only for card 601 and defers to the normal check for every other
				// balance.
				return !"1000000000000601".equals(b.getCardNo()) && super.checkReExtend(c, b);
			}
		};
		chipBaseJob(job);
		job.setSelectTxnSize(1);
		// With one row per page and a commit after every row, 601's failure lands in its own page,
		// before 603 is read.
		job.setCommitCount(1);
		addCard603();
		run("ExtendCouponChipBase", job);
		// The outcome is read from the job itself, and a failed row makes it 2001.
		assertEquals("2001", job.getRcode());
		// 601 keeps no extension date while 603, read after it, is extended.
		assertEquals("1000000000000601|null,1000000000000603|20240315", value("select CARD_NO, EXTEND_DATE from TB_CARD_BAL"
				+ " where CARD_NO in ('1000000000000601', '1000000000000603') and BONUS_SDATE = '20240101' order by 1"));
	}

	@Test
	public void extendCouponHostBase() throws Exception {
		System.setProperty("date", "20240315");
		ExtendCouponHostBase job = ExtendCouponHostBase.getInstance();
		job.setBonusIdCond("select bonus_id from TB_BONUS where bonus_type='H' and bonus_nature='C'");
		job.setTxnSrc("X");
		assertEquals("0000", run("ExtendCouponHostBase", job));
		// The host-based job extends card 602 by 25, matching the 25 credited to its new row.
		assertEquals("25|20240315|25", value("select CR_BONUS_QTY, (select EXTEND_DATE from TB_CARD_BAL where CARD_NO = '1000000000000602' and BONUS_SDATE = '20240101'),"
				+ " (select EXTEND_QTY from TB_CARD_BAL where CARD_NO = '1000000000000602' and BONUS_SDATE = '20240101')"
				+ " from TB_CARD_BAL where CARD_NO = '1000000000000602' and BONUS_SDATE = '20240301'"));
		assertEquals("7|20240315", value("select (select CR_BONUS_QTY from TB_ACCT_BAL where ACCT_ID = 'A0000602' and BONUS_SDATE = '20240301'),"
				+ " EXTEND_DATE from TB_ACCT_BAL where ACCT_ID = 'A0000602' and BONUS_SDATE = '20240101'"));
		assertEquals("4|20240315", value("select (select CR_BONUS_QTY from TB_CUST_BAL where CUST_ID = 'C0000602' and BONUS_SDATE = '20240301'),"
				+ " EXTEND_DATE from TB_CUST_BAL where CUST_ID = 'C0000602' and BONUS_SDATE = '20240101'"));
		// One transaction detail per balance level, ordered by type: account A 7, card C 25 and
		// customer U 4, matching the credits above.
		assertEquals("A|7,C|25,U|4", value("select BALANCE_TYPE, BONUS_QTY from TB_TRANS_DTL where BONUS_ID = 'H001' order by 1"));
		assertEquals("1", value("select STATUS from TB_BONUS_EXTEND where BONUS_ID = 'H001'"));
	}

	@Test
	public void simulateAppointReloadDownload() throws Exception {
		System.setProperty("date", "20240315");
		SimulateAppointReloadDownload job = new SimulateAppointReloadDownload();
		// Takes the batch date from the date property set above.
		job.setBatchDate();
		assertEquals("0000", run("SimulateAppointReloadDownload", job));
		assertEquals("50|20", value("select (select CR_BONUS_QTY from TB_CUST_BAL where REGION_ID = 'R0000007' and CUST_ID = 'C0000701'"
				+ " and BONUS_ID = 'H002' and BONUS_SDATE = '20240101' and BONUS_EDATE = '20251231'),"
				+ " (select CR_BONUS_QTY from TB_ACCT_BAL where REGION_ID = 'R0000007' and ACCT_ID = 'A0000701') from DUAL"));
		// Reloads 701 and 702 are processed (STATUS 1, 0000, with an invoice), while 703 stays at
		// STATUS 0 with no processing date or invoice.
		assertEquals("20240301000701|1|20240315|0000|true,20240301000702|1|20240315|0000|true,20240301000703|0|null|0000|false",
				value("select AR_SERNO, STATUS, PROC_DATE, BATCH_RCODE, DW_LMS_INVOICE_NO is not null from TB_APPOINT_RELOAD where REGION_ID = 'R0000007' order by 1"));
		// Both credits are recorded as P_CODE 7307 with source P in a P terminal batch: 20 to the
		// account and 50 to the customer.
		assertEquals("7307|P|P|A|8817|20,7307|P|P|U|8817|50", value("select t.P_CODE, t.TXN_SRC, b.TXN_SRC, d.BALANCE_TYPE, d.TXN_CODE, d.BONUS_QTY"
				+ " from TB_TRANS t, TB_TRANS_DTL d, TB_TERM_BATCH b where d.BALANCE_ID in ('C0000701', 'A0000701')"
				+ " and t.LMS_INVOICE_NO = d.LMS_INVOICE_NO and b.BATCH_NO = t.BATCH_NO order by 4"));
	}

	@Test
	public void simulateAppointReloadBalanceFailsWhenItCannotReadTheReloads() throws Exception {
		SimulateAppointReloadBalance step = new SimulateAppointReloadBalance() {
			@Override
			protected String getAppointReloadWhere() {
				// A column that does not exist makes the query for the reloads fail.
				return "NO_SUCH_COLUMN = 'H'";
			}
		};
		step.setBatchDate("20240315");
		step.setTxnCode("8817");
		step.setBatch(new SimulateAppointReloadDownload());
		try {
			// The step has to throw instead of returning normally, and the exception's direct
			// cause must be exactly a RuntimeException.
			step.process(null);
			fail("the balance step ended as a success");
		} catch (Exception e) {
			assertEquals(RuntimeException.class, e.getCause().getClass());
		}
	}

	@Test
	public void simulateAppointReloadTransactionFailsWhenTheTermBatchIsNotWritten() throws Exception {
		RunScript.execute(conn, new FileReader("testdata/batch/SimulateAppointReloadDownload.sql"));
		// Reload 701 is set to STATUS 1 and committed before the step runs.
		DbUtil.sqlAction("update TB_APPOINT_RELOAD set STATUS = '1' where AR_SERNO = '20240301000701'", conn);
		conn.commit();
		SimulateAppointReloadTransation step = new SimulateAppointReloadTransation() {
			@Override
			protected TbTermBatchInfo handleTermBatch() throws Exception {
				// Writing the term batch fails with this message, which the catch below expects to
				// find as the cause of the exception that process throws.
				throw new Exception("term batch not written");
			}
		};
		step.setBatchDate("20240315");
		step.setTxnSrc("P");
		step.setBatchNoType("P");
		step.setPCode("7307");
		step.setTxnCode("8817");
		step.setBatch(new SimulateAppointReloadDownload());
		try {
			step.process(null);
			fail("the transaction step ended as a success");
		} catch (Exception e) {
			assertEquals("term batch not written", e.getCause().getMessage());
		}
	}

	@Test
	public void simulateBalTransferDownload() throws Exception {
		System.setProperty("date", "20240315");
		SimulateBalTransferDownload job = new SimulateBalTransferDownload();
		job.setBatchDate();
		job.setTableName("TB_BAL_TRANSFER");
		job.setBatchNoType("T");
		job.setTxnSrc("T");
		job.setPCode("7317");
		job.setTxnCode("8527");
		// The run records 2001 because one of the two transfers fails.
		assertEquals("2001", run("SimulateBalTransferDownload", job));
		assertEquals("1000000000000811|60", value("select CARD_NO, CR_BONUS_QTY from TB_CARD_BAL where CARD_NO = '1000000000000811' and BONUS_ID = 'H003'"));
		// Original card 801 ends with STATUS T, 802 with 9, and the new card 811 with 1.
		assertEquals("1000000000000801|T,1000000000000802|9,1000000000000811|1", value("select CARD_NO, STATUS from TB_CARD"
				+ " where CARD_NO between '1000000000000801' and '1000000000000819' order by 1"));
		// Transfer 801 succeeds (STATUS 1, 0000, with an invoice); 802 ends at STATUS 9 with 2031
		// and no invoice.
		assertEquals("1000000000000801|1|0000|true,1000000000000802|9|2031|false", value("select ORIG_BALANCE_ID, STATUS, BATCH_RCODE,"
				+ " DW_LMS_INVOICE_NO is not null from TB_BAL_TRANSFER where ORIG_BALANCE_ID between '1000000000000801' and '1000000000000819' order by 1"));
		// The 60 points credited to card 811 are logged as an online transaction with P_CODE 7317,
		// source T and TXN_CODE 8527, the values set on the job.
		assertEquals("7317|T|1000000000000811|8527|60", value("select t.P_CODE, t.TXN_SRC, t.CARD_NO, d.TXN_CODE, d.BONUS_QTY from TB_ONL_TXN t,"
				+ " TB_ONL_TXN_DTL d where t.CARD_NO = '1000000000000811' and d.LMS_INVOICE_NO = t.LMS_INVOICE_NO"));
		// The transfer detail of 801 records the same 60 points.
		assertEquals("1", value("select count(*) from TB_BAL_TRANSFER_DTL where ORIG_BALANCE_ID = '1000000000000801' and BONUS_QTY = 60"));
	}
}
