/*
 * JDBC helpers that prepare sql on the caller's connection, bind the params by position, and
 * release the statement and result set in finally. Query rows become maps from upper-cased column
 * label to a string made by toString. getColumns feeds getTheSameColumns, whose result
 * columns2String can join into one comma list.
 */
package tw.com.jaltetix.core.cp.batch.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * <pre>
 * Class Name:  PreparedStatementUtils
 * DESCRIPTION：以 PreparedStatement 執行帶 ? 參數的 SQL；查詢結果為大寫欄位名稱對應字串值
 *              (數值不帶多餘的小數 0，null 仍為 null)。不做 commit。
 * </pre>
 */
public class PreparedStatementUtils {

	/**
	 * Returns the row count that the driver reports for the update.
	 */
	public static int executeUpdate(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = prepare(conn, sql, params);
			return ps.executeUpdate();
		} finally {
			// The connection slot is passed as null, so conn stays with the caller.
			ReleaseResource.releaseDB(null, ps, null);
		}
	}

	public static List<Map<String, String>> executeQuery(Connection conn, String sql, Object... params) throws SQLException {
		// With no matching rows, the result is an empty list, never null.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(conn, sql, params);
			rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Labels are upper-cased, so look-ups must use upper-case keys. Two labels
					// that differ only in case share one key, and the later column wins.
					row.put(md.getColumnLabel(i).toUpperCase(), toString(rs.getObject(i)));
				}
				rows.add(row);
			}
		} finally {
			ReleaseResource.releaseDB(null, ps, rs);
		}
		return rows;
	}

	/**
	 * @return 第一列，沒有資料時為空的 Map
	 */
	public static Map<String, String> executeQuerySingleData(Connection conn, String sql, Object... params) throws SQLException {
		List<Map<String, String>> rows = executeQuery(conn, sql, params);
		// A new empty map is returned when there are no rows, so callers can call get without a
		// null check.
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	/**
	 * @return 第一列第一欄的值，沒有資料時為 null
	 */
	public static String executeQuerySingleValue(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(conn, sql, params);
			rs = ps.executeQuery();
			// A row whose first column is SQL NULL also returns null. The caller can't tell that
			// apart from no row.
			return rs.next() ? toString(rs.getObject(1)) : null;
		} finally {
			ReleaseResource.releaseDB(null, ps, rs);
		}
	}

	/**
	 * @return table1 中 table2 也有的欄位名稱 (依 table1 的欄位順序)
	 */
	public static List<String> getTheSameColumns(Connection conn, String table1, String table2) throws SQLException {
		List<String> columns1 = getColumns(conn, table1);
		List<String> columns2 = getColumns(conn, table2);
		// retainAll keeps table1's order. For example, table1 A,B,C against table2 C,A gives A,C.
		columns1.retainAll(columns2);
		return columns1;
	}

	/**
	 * @return 以逗號串接的欄位名稱，例：A,B,C
	 */
	public static String columns2String(List<String> columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			// The comma goes before every name except the first. An empty list gives an empty
			// string.
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(column);
		}
		return sb.toString();
	}

	private static List<String> getColumns(Connection conn, String table) throws SQLException {
		List<String> columns = new ArrayList<String>();
		DatabaseMetaData md = conn.getMetaData();
		ResultSet rs = null;
		try {
			// The table name is upper-cased for the metadata lookup. Catalog and schema are null,
			// so the search is not narrowed to one schema.
			rs = md.getColumns(null, null, table.toUpperCase(), null);
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME").toUpperCase());
			}
		} finally {
			ReleaseResource.releaseDB(null, null, rs);
		}
		return columns;
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		// A null params array binds nothing. Bind index i+1 is used because JDBC parameters start
		// at 1.
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static String toString(Object value) {
		value = DBService.toValue(value);
		if (value instanceof BigDecimal) {
			// toPlainString writes no exponent. For example, 1E+3 becomes 1000 rather than 1E+3.
			return ((BigDecimal) value).toPlainString();
		}
		// A null value stays null rather than becoming the text "null".
		return value == null ? null : value.toString();
	}
}
