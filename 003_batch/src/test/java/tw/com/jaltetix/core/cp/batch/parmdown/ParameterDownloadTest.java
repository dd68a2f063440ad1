/*
 * Checks ParameterDownload against its example. Both terminals of merchant 000000000000001 move
 * from version 000041 to one shared next version, 000042, and TB_TERM.PAR_VERNO follows. A version
 * of 999999 already present makes the run record 2931 and write nothing.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.generic.GenericRun;
import tw.com.jaltetix.util.DbUtil;

/**
 * ParameterDownload on its example rows: both terminals get the next version (one number for the run); past 999999
 * the run writes nothing and records 2931.
 */
public class ParameterDownloadTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		// The start, end and flag properties are set before each test and cleared after it, so
		// they do not carry into other test classes.
		System.setProperty("start", "1");
		System.setProperty("end", "500");
		System.setProperty("flag", "true");
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
		System.clearProperty("start");
		System.clearProperty("end");
		System.clearProperty("flag");
	}

	private String versions() throws Exception {
		// Returns one TERM_ID:VERNO:TAG:VALUE entry per parameter row, ordered by terminal,
		// version and record; a null VALUE leaves the entry ending in ":".
		return String.join(",", DbUtil.getColumn("select TERM_ID || ':' || VERNO || ':' || TAG || ':' || VALUE from TB_TERM_PAR_VER"
				+ " where MERCH_ID = '000000000000001' order by TERM_ID, VERNO, RECNO", conn));
	}

	@Test
	public void nextVersionForTwoTerminals() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "ParameterDownload/example.sql", "ParameterDownload", "20240315"));
		// The new 000042 rows sit beside T0000001's old 000041 row. Each terminal gets tags 01 to
		// 03, with two 03 rows.
		assertEquals("T0000001:000041:01:ECR00001,T0000001:000042:01:ECR00001,T0000001:000042:02:0011,T0000001:000042:03:400000,"
				+ "T0000001:000042:03:500000,T0000002:000042:01:ECR00002,T0000002:000042:02:0001,T0000002:000042:03:400000,"
				+ "T0000002:000042:03:500000", versions());
		assertEquals("000042,000042", String.join(",", DbUtil.getColumn("select PAR_VERNO from TB_TERM where MERCH_ID = '000000000000001'", conn)));
		assertEquals(1, DbUtil.getInteger("select count(*) from TB_BONUS where BONUS_ID = 'B001' and PAR_GEN_DATE is not null", conn));
	}

	@Test
	public void versionOverflowWritesNothing() throws Exception {
		GenericRun.seed(conn, "ParameterDownload/example.sql");
		// Storing 999999 for T0000002 means the next shared version would need seven digits.
		DbUtil.sqlAction("insert into TB_TERM_PAR_VER (MERCH_ID, TERM_ID, VERNO, TAG) values ('000000000000001', 'T0000002', '999999', '01')", conn);
		conn.commit();
		assertEquals("2931", GenericRun.run(conn, "ParameterDownload", "20240315"));
		// Only the seeded row and the inserted 999999 row remain, and PAR_VERNO stays 000041 for
		// both terminals.
		assertEquals("T0000001:000041:01:ECR00001,T0000002:999999:01:", versions());
		assertEquals("000041,000041", String.join(",", DbUtil.getColumn("select PAR_VERNO from TB_TERM where MERCH_ID = '000000000000001'", conn)));
	}
}
