/*
 * Drives GenericBatchProcessor in two ways. A cursor factory written here checks that each job's
 * action and remark commit or roll back per job, and checks the run's rcode. GenericRun runs the
 * TerminalParameterClean and DayCutRecover job configs on their example seeds. Results are read
 * back from TB_SYS_CONFIG, TB_TERM_PAR_VER, TB_TERM_BATCH and TB_BATCH_RESULT.
 */
package tw.com.jaltetix.core.cp.batch.framework.generic;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * The cursor runner (each job committed or rolled back with its remark, the rcode of the run), and
 * the handler / recover-only jobs TerminalParameterClean and DayCutRecover on their example rows.
 */
public class GenericBatchProcessorTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		// Only the JOB rows that this test writes are cleared, so other TB_SYS_CONFIG settings
		// stay.
		DbUtil.sqlAction("delete from TB_SYS_CONFIG where PARM like 'JOB%'", conn);
		conn.commit();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/** One job per row: the action writes a row and fails for JOB2; the remarks write the outcome. */
	private static class Factory extends CursorBatchJobFactory {
		protected String getSQL(String batchDate, TbBatchResultInfo info) {
			// The query returns two rows, JOB1 and JOB2, so the factory makes exactly two jobs.
			return "select 'JOB1' as NAME from DUAL union select 'JOB2' from DUAL";
		}

		protected BatchJob makeBatchJob(final Map<String, String> row) {
			final String name = row.get("NAME");
			return new GenericBatchJob() {
				public void action(Connection conn, String batchDate) throws Exception {
					// This insert shows whether the action survived: it stays for JOB1 and is gone
					// for JOB2, whose exception undoes it.
					PreparedStatementUtils.executeUpdate(conn, "insert into TB_SYS_CONFIG (PARM, VALUE) values (?, ?)", name + "_ACTION", batchDate);
					if ("JOB2".equals(name)) {
						throw new IllegalStateException("fail " + name);
					}
				}

				public void remarkSuccess(Connection conn, String batchDate) throws Exception {
					PreparedStatementUtils.executeUpdate(conn, "insert into TB_SYS_CONFIG (PARM, VALUE) values (?, 'OK')", name);
				}

				public void remarkFailure(Connection conn, String batchDate, BatchJobException e) throws Exception {
					// The failure remark stores the message of the exception the action threw,
					// reached as the cause of the BatchJobException.
					PreparedStatementUtils.executeUpdate(conn, "insert into TB_SYS_CONFIG (PARM, VALUE) values (?, ?)", name, e.getCause().getMessage());
				}
			};
		}
	}

	@Test
	public void cursorJobsAreRemarkedAndAFailureRollsBackItsAction() throws Exception {
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		conn.commit();
		System.setProperty("date", "20240315");
		GenericBatchProcessor processor = new GenericBatchProcessor();
		processor.setProgramName("CursorTest");
		processor.setJobFactory(new Factory());
		processor.run(new String[0]);
		System.clearProperty("date");
		// JOB1 has both its action row and its OK remark. JOB2 has only its failure remark, so its
		// action insert was rolled back while the remark was kept.
		assertEquals("JOB1|OK,JOB1_ACTION|20240315,JOB2|fail JOB2", String.join(",", DbUtil.getColumn(
				"select PARM || '|' || VALUE from TB_SYS_CONFIG where PARM like 'JOB%' order by PARM", conn)));
		// A single failed job makes the whole run record 2001 rather than 0000.
		assertEquals("CursorTest|2001", GenericRun.value(conn, "select PROGRAM_NAME, RCODE from TB_BATCH_RESULT"));
	}

	@Test
	public void terminalParameterCleanKeepsTheLatestVersions() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "TerminalParameterClean/example.sql", "TerminalParameterClean", "20240315"));
		// These are the versions left per terminal of merchant 000000000000001 after the clean.
		assertEquals("T0000001:000003,T0000001:000004,T0000002:000001,T0000002:000002", String.join(",", DbUtil.getColumn(
				"select TERM_ID || ':' || VERNO from TB_TERM_PAR_VER where MERCH_ID = '000000000000001' order by 1", conn)));
	}

	@Test
	public void dayCutRecoverClearsTheFailedCutsOfTheDate() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "DayCutRecover/example.sql", "DayCutRecover", "20240315"));
		// In the expected state, batch 000001 keeps CUT_DATE 20240315, batch 000002 has a null
		// CUT_DATE, and both read CUT_RCODE 0000.
		assertEquals("000001|20240315|0000,000002|null|0000", String.join(",", DbUtil.getColumn(
				"select BATCH_NO || '|' || nvl(CUT_DATE, 'null') || '|' || CUT_RCODE from TB_TERM_BATCH where TXN_SRC = 'E' order by 1", conn)));
	}
}
