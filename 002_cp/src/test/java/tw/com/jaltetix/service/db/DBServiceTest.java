/*
 * Checks the result shapes of DbUtil and DBService queries, how a failed statement treats the open
 * transaction, and the codes a duplicate key raises. It runs on the shared in-memory H2 database,
 * with TB_SYS_CONFIG and TB_CARD_BAL emptied before each test.
 */
package tw.com.jaltetix.service.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.util.DbUtil;

public class DBServiceTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		DbUtil.sqlAction("delete from TB_SYS_CONFIG", conn);
		DbUtil.sqlAction("delete from TB_CARD_BAL", conn);
		conn.commit();
	}

	@After
	public void tearDown() {
		DBService.getDBService().close(conn);
	}

	/**
	 * Collects bind values, in order, into the Vector the query helpers take.
	 */
	private static Vector<Object> params(Object... values) {
		Vector<Object> v = new Vector<Object>();
		for (Object value : values) {
			v.add(value);
		}
		return v;
	}

	@Test
	public void resultShapes() throws Exception {
		DbUtil.sqlAction("insert into TB_SYS_CONFIG (PARM, VALUE) values (?, ?)", params("A", "1"), conn);
		DbUtil.sqlAction("insert into TB_CARD_BAL (CARD_NO, EXPIRY_DATE, BONUS_ID, BONUS_SDATE, BONUS_EDATE, CR_BONUS_QTY) values ('C', '20301231', 'B', '20260101', '20261231', 100)", conn);
		assertEquals("1", DbUtil.getString("select VALUE from TB_SYS_CONFIG where PARM = ?", params("A"), conn));
		// No matching row is expected to give null from getString, while count(*) still gives 0
		// through getInteger.
		assertNull(DbUtil.getString("select VALUE from TB_SYS_CONFIG where PARM = ?", params("B"), conn));
		assertEquals(0, DbUtil.getInteger("select count(*) from TB_SYS_CONFIG where PARM = ?", params("B"), conn));
		// getRow returns the first row's columns as strings and select returns a Vector of row
		// Vectors. selectHash is expected to key each row by upper-case column names, although the
		// query wrote them in lower case.
		assertArrayEquals(new String[] { "A", "1" }, DbUtil.getRow("select PARM, VALUE from TB_SYS_CONFIG", conn));
		Vector rows = DbUtil.select("select CR_BONUS_QTY from TB_CARD_BAL", conn);
		assertEquals("100", ((Vector) rows.get(0)).get(0).toString());
		HashMap row = (HashMap) DbUtil.selectHash("select parm, value from TB_SYS_CONFIG", null, conn).get(0);
		assertEquals("1", row.get("VALUE"));
		SqlResult result = DBService.getDBService().select("select VALUE from TB_SYS_CONFIG", conn);
		assertEquals("1", DBService.selectSingleValue(result));
		assertEquals(1, DBService.getDBService().count("select count(*) from TB_SYS_CONFIG", conn));
	}

	@Test
	public void anErrorRollsBackUnlessToldNotTo() throws Exception {
		// Left uncommitted, so the counts below show whether each failure rolled back the
		// transaction.
		DbUtil.sqlAction("insert into TB_SYS_CONFIG (PARM, VALUE) values ('A', '1')", conn);
		try {
			// The false argument is expected to keep the transaction after the error, so the
			// pending insert still counts 1.
			DbUtil.sqlAction("insert into TB_NO_SUCH_TABLE values (1)", params(), conn, false);
			fail();
		} catch (SQLException expected) {
		}
		assertEquals(1, DbUtil.getInteger("select count(*) from TB_SYS_CONFIG", conn));
		try {
			// DBService.sqlAction is expected to roll back on failure, which takes the pending
			// insert with it and leaves 0.
			DBService.getDBService().sqlAction("insert into TB_NO_SUCH_TABLE values (1)", conn);
			fail();
		} catch (SQLException expected) {
		}
		assertEquals(0, DbUtil.getInteger("select count(*) from TB_SYS_CONFIG", conn));
	}

	@Test
	public void aDuplicateKeyComesAsOraclesCode() throws Exception {
		String insert = "insert into TB_CARD_BAL (CARD_NO, EXPIRY_DATE, BONUS_ID, BONUS_SDATE, BONUS_EDATE) values ('C', '20301231', 'B', '20260101', '20261231')";
		DbUtil.sqlAction(insert, conn);
		try {
			DbUtil.sqlAction(insert, conn);
			fail();
		} catch (SQLException e) {
			// SQLState 23000 and vendor code 1 are what Oracle reports for a unique-key violation,
			// and they are expected from H2 here too.
			assertEquals("23000", e.getSQLState());
			assertEquals(1, e.getErrorCode());
		}
	}
}
