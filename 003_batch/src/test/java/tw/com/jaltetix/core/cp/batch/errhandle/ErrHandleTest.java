/*
 * Runs two error-handling batch jobs on SQL example data and checks the rcode each one records in
 * TB_BATCH_RESULT, as well as the rows it changes. PatchUnbalTermBatch runs in this JVM on the
 * shared test connection through run(), with its batch date fixed by the date system property.
 * ProcOnlTxnErr runs in a child JVM against a file database of its own.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.impfiles.ImpRun;
import tw.com.jaltetix.util.DbUtil;

/**
 * ProcOnlTxnErr and PatchUnbalTermBatch on their examples.
 */
public class ErrHandleTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Loads testdata/batch/<example>.sql and empties TB_BATCH_RESULT, so the only row left there
	 * is this run's. It commits the seed before the job runs and returns the rcode of that row.
	 */
	private String run(String example, Runnable main) throws Exception {
		RunScript.execute(conn, new FileReader("testdata/batch/" + example + ".sql"));
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		conn.commit();
		// The date property gives the job its batch date, 20240315.
		System.setProperty("date", "20240315");
		main.run();
		return ImpRun.value(conn, "select RCODE from TB_BATCH_RESULT");
	}

	@Test
	public void patchUnbalTermBatchSetsTheStatusOfTheUnbalancedRows() throws Exception {
		assertEquals("0000", run("PatchUnbalTermBatch", () -> PatchUnbalTermBatch.main(new String[0])));
		// Each invoice of merchant 000000000000001 is listed with the UNBAL_PROC_STATUS the job
		// left on it, ordered by invoice number.
		assertEquals("20240314000001|2,20240314000002|3,20240314000003|2,20240314000004|1,20240314000005|1,20240314000006|1",
				ImpRun.value(conn, "select LMS_INVOICE_NO, UNBAL_PROC_STATUS from TB_CHECK_TXN where MERCH_ID = '000000000000001' order by 1"));
	}

	/**
	 * In its own JVM, as BatchMediator keeps the online context of the first call in a JVM.
	 */
	@Test(timeout = 300000)
	public void procOnlTxnErrReplaysTheMarkedErrorsOnce() throws Exception {
		File dir = Files.createTempDirectory("proconltxnerr").toFile();
		String url = ImpRun.fileDb(dir);
		// The example is loaded into the file database that the child JVM will open, not into the
		// TestDb connection.
		RunScript.execute(url, "sa", "", "testdata/batch/ProcOnlTxnErr.sql", StandardCharsets.UTF_8, false);
		ImpRun.java(new File("."), new File(dir, "out.txt"), url, ProcOnlTxnErr.class.getName());
		// ERR_PROC_DATE is written as the real current date, so the expectation is built from
		// today rather than from a fixed date.
		String today = tw.com.jaltetix.util.date.DateUtil.getTodayString().substring(0, 8);
		try (Connection db = DriverManager.getConnection(url, "sa", "")) {
			assertEquals("0000", ImpRun.value(db, "select RCODE from TB_BATCH_RESULT where PROGRAM_NAME = 'ProcOnlTxnErr'"));
			// Both 000019 rows are replayed today with 0000, while 000020 and 000021 stay
			// unprocessed. 000022, already processed on 20261216, is not replayed again.
			assertEquals("20261217000019|" + today + "|0000,20261217000019|" + today + "|0000,20261217000020|null|null,"
					+ "20261217000021|null|null,20261217000022|20261216|0000", ImpRun.value(db, "select LMS_INVOICE_NO, ERR_PROC_DATE, ERR_PROC_RCODE"
					+ " from TB_ONL_TXN_ERR where CARD_NO = '6600000000000001' order by 1, 2"));
			// The replay leaves exactly one TB_ONL_TXN row for the card, with P_CODE 7567.
			assertEquals("7567|1", ImpRun.value(db, "select P_CODE, count(*) from TB_ONL_TXN where CARD_NO = '6600000000000001' group by P_CODE"));
		}
	}
}
