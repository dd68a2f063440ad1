package tw.com.jaltetix.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;

/**
 * SQL helpers on a caller's connection: the params Vector holds the values of the ? in sql, in
 * order. Selected values come as JDBC returns them (String, BigDecimal ...).
 */
public class DbUtil {

	/** The pool used when the caller names none. */
	public static final String DEFAULT_USER = "onlines";

	public static SqlResult sqlAction(String sql, Connection conn) throws SQLException {
		return DBService.execute(sql, null, conn, true);
	}

	public static SqlResult sqlAction(String sql, Vector params, Connection conn) throws SQLException {
		return DBService.execute(sql, params, conn, true);
	}

	public static SqlResult sqlAction(String sql, Vector params, Connection conn, boolean rollbackOnError)
			throws SQLException {
		return DBService.execute(sql, params, conn, rollbackOnError);
	}

	/**
	 * @return the rows, each a Vector of its column values; empty when there is none
	 */
	public static Vector select(String sql, Connection conn) throws SQLException {
		return select(sql, null, conn);
	}

	public static Vector select(String sql, Vector params, Connection conn) throws SQLException {
		Vector rows = (Vector) DBService.execute(sql, params, conn, false).getResultList().get(SqlResult.RESULT_VECTOR);
		return rows == null ? new Vector() : rows;
	}

	/**
	 * @return the rows, each a HashMap from upper-case column name to value
	 */
	public static Vector selectHash(String sql, Vector params, Connection conn) throws SQLException {
		Vector<HashMap> rows = new Vector<HashMap>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			for (int i = 0; params != null && i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toUpperCase(), DBService.toValue(rs.getObject(i)));
				}
				rows.add(row);
			}
		} finally {
			ReleaseResource.releaseDB(null, ps, rs);
		}
		return rows;
	}

	public static Vector getInfoListHashMap(String sql, Connection conn) throws SQLException {
		return selectHash(sql, null, conn);
	}

	public static Vector getInfoListHashMap(String sql, String user) throws SQLException {
		Connection conn = DBService.getDBService().getConnection(user);
		try {
			return getInfoListHashMap(sql, conn);
		} finally {
			DisposeUtil.close(conn);
		}
	}

	public static Vector getInfoListHashMap(String sql) throws SQLException {
		return getInfoListHashMap(sql, DEFAULT_USER);
	}

	public static Vector getInfoList(String sql) throws SQLException {
		Connection conn = DBService.getDBService().getConnection(DEFAULT_USER);
		try {
			return select(sql, conn);
		} finally {
			DisposeUtil.close(conn);
		}
	}

	/**
	 * @return the first row with its values as strings, or null when there is none
	 */
	public static String[] getRow(String sql, Connection conn) throws SQLException {
		return getRow(sql, null, conn);
	}

	public static String[] getRow(String sql, Vector params, Connection conn) throws SQLException {
		Vector rows = select(sql, params, conn);
		if (rows.isEmpty()) {
			return null;
		}
		Vector row = (Vector) rows.get(0);
		String[] ret = new String[row.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = row.get(i) == null ? null : row.get(i).toString();
		}
		return ret;
	}

	/**
	 * @return the first column of every row as strings
	 */
	public static String[] getColumn(String sql, Connection conn) throws SQLException {
		Vector rows = select(sql, conn);
		String[] ret = new String[rows.size()];
		for (int i = 0; i < ret.length; i++) {
			Object value = ((Vector) rows.get(i)).get(0);
			ret[i] = value == null ? null : value.toString();
		}
		return ret;
	}

	/**
	 * @return the first column of the first row, or null when there is none
	 */
	public static String getString(String sql, Vector params, Connection conn) throws SQLException {
		String[] row = getRow(sql, params, conn);
		return row == null ? null : row[0];
	}

	public static Number getNumber(String sql, Vector params, Connection conn) throws SQLException {
		Vector rows = select(sql, params, conn);
		return rows.isEmpty() ? null : (Number) ((Vector) rows.get(0)).get(0);
	}

	/**
	 * @return the first column of the first row as an int, 0 when there is none or it is null
	 */
	public static int getInteger(String sql, Vector params, Connection conn) throws SQLException {
		Number n = getNumber(sql, params, conn);
		return n == null ? 0 : n.intValue();
	}

	public static int getInteger(String sql, Connection conn) throws SQLException {
		return getInteger(sql, null, conn);
	}
}
