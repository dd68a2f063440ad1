/*
 * Runs the operator console programs against the in-memory H2 database and checks what they print,
 * with keyboard input fed through TestDb.output. Each test gets a fresh connection, with the
 * batch-result and online-transaction tables emptied.
 */
package tw.com.jaltetix.core.cp.opmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.service.hsm.test;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

public class OpMenuTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		DbUtil.sqlAction("delete from TB_ONL_TXN", conn);
		DbUtil.sqlAction("delete from TB_ONL_TXN_ERR", conn);
		// Committing makes the emptied tables visible beyond this connection.
		conn.commit();
	}

	@After
	public void tearDown() {
		DBService.getDBService().close(conn);
	}

	@Test
	public void checkDbPrintsMetadataOrUsage() throws Exception {
		// With no arguments CheckDb is expected to print its usage line; given user, password and
		// URL, it prints database metadata.
		assertTrue(TestDb.output("", () -> CheckDb.main(new String[0])).contains("java CheckDb"));
		String out = TestDb.output("", () -> CheckDb.main(new String[] { "sa", "", TestDb.URL }));
		assertTrue(out, out.contains("getDatabaseProductName:H2"));
	}

	@Test
	public void dbConnTestSucceedsAndFails() throws Exception {
		assertEquals("Database connect status: Success\n", TestDb.output("", () -> DbConnTest.main(null)));
		// After the pools are dropped, the URL points at a file database that H2 won't create
		// (IFEXISTS=TRUE), so connecting must fail.
		DBService.getDBService().destory();
		System.setProperty("dbservice.connection.url", "jdbc:h2:./target/no-such-db;IFEXISTS=TRUE");
		try {
			assertEquals("Database connect status: Fail\n", TestDb.output("", () -> DbConnTest.main(null)));
		} finally {
			// Drops the failing pool and reopens through TestDb, which resets the URL to the
			// in-memory database for later tests.
			DBService.getDBService().destory();
			TestDb.open().close();
		}
	}

	@Test
	public void showBatchResultHighlightsFailuresAndPausesEveryTenRows() throws Exception {
		// Eleven rows, Job0 to Job10, start at 01:00:10 to 01:00:20, and only Job3 has rcode 2001;
		// the one row dated the day before must not appear.
		for (int i = 0; i < 11; i++) {
			DbUtil.sqlAction("insert into TB_BATCH_RESULT (PROGRAM_NAME, START_DATE, START_TIME, RCODE) values ('Job" + i
					+ "', '20261217', '0100" + (10 + i) + "', '" + (i == 3 ? "2001" : "0000") + "')", conn);
		}
		DbUtil.sqlAction("insert into TB_BATCH_RESULT (PROGRAM_NAME, START_DATE, START_TIME, RCODE) values ('Other', '20261216', '010000', '0000')", conn);
		conn.commit();
		// The single newline answers the prompt shown after the tenth row. COLOR asks for ANSI
		// colours, so the failing rcode is expected right after the red-background escape, and
		// rows are numbered in three digits from 001.
		String out = TestDb.output("\n", () -> ShowBatchResult.main(new String[] { "20261217", "COLOR" }));
		assertTrue(out, out.contains("004 Job3") && out.contains("\u001b[41m2001"));
		assertTrue(out.contains("011 Job10") && out.contains("Please key-in any key"));
		assertFalse(out.contains("Other"));
	}

	@Test
	public void showOnlTxnListsTheTenNewestMasked() throws Exception {
		for (String table : new String[] { "TB_ONL_TXN", "TB_ONL_TXN_ERR" }) {
			// Each table gets eleven rows, i from 10 to 20, with times 10:10:10 to 10:10:20 and
			// card numbers such as 4002850776346020.
			for (int i = 10; i < 21; i++) {
				DbUtil.sqlAction("insert into " + table + " (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, TXN_DATE, TXN_TIME, P_CODE, ONL_RCODE, TXN_AMT, MERCH_ID, TERM_ID)"
						+ " values ('40028507763460" + i + "', '20301231', '0000000000" + i + "', '20261217', '1010" + i + "', '7607', '0000', 100, 'M1', 'T1')", conn);
			}
		}
		conn.commit();
		for (String out : new String[] { TestDb.output("", () -> ShowOnlTxn.main(null)), TestDb.output("", () -> ShowOnlTxnErr.main(null)) }) {
			// Only the ten newest are expected, so 10:10:20 shows and 10:10:10 doesn't. The card
			// keeps its first and last four digits, 4002XXXXXXXX6020, and its middle digits never
			// show.
			assertTrue(out, out.contains("10:10:20") && out.contains("4002XXXXXXXX6020") && out.contains(" 100 ") && out.contains(" M1       T1\n"));
			assertFalse(out.contains("10:10:10") || out.contains("7763460"));
		}
	}

	@Test
	public void testOpensAKeyyConnection() throws Exception {
		// test.main is expected to leave a pool named keyy in the data source map.
		test.main(null);
		assertTrue(DBService.getDBService().getBasicDataSourceMap().containsKey("keyy"));
	}
}
