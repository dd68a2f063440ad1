package tw.com.jaltetix.service.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

import tw.com.jaltetix.util.DisposeUtil;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.SystemUtil;

/**
 * The connection pools, one per database user the code names (owner, online, onlines, batch,
 * campaign, report, trunc, keyy ...). Each pool reaches the database that the settings
 * dbservice.connection.* name (SystemUtil); dbservice.<pool>.url, .username and .password
 * override them for one pool. Connections come without auto-commit: callers commit.
 */
public class DBService {

	private static Logger logger = Logger.getLogger(DBService.class);

	private static DBService dbService = new DBService();

	private final Map<String, BasicDataSource> basicDataSourceMap = new HashMap<String, BasicDataSource>();

	public static DBService getDBService() {
		return dbService;
	}

	public Map<String, BasicDataSource> getBasicDataSourceMap() {
		return basicDataSourceMap;
	}

	public Connection getConnection(String user) throws SQLException {
		BasicDataSource ds;
		synchronized (basicDataSourceMap) {
			ds = basicDataSourceMap.get(user);
			if (ds == null) {
				ds = new BasicDataSource();
				ds.setDriverClassName(setting(user, "driverClass", "org.h2.Driver"));
				ds.setUrl(setting(user, "url", null));
				ds.setUsername(setting(user, "username", "sa"));
				ds.setPassword(setting(user, "password", ""));
				ds.setDefaultAutoCommit(false);
				basicDataSourceMap.put(user, ds);
			}
		}
		return ds.getConnection();
	}

	private static String setting(String user, String name, String defaultValue) {
		return SystemUtil.getProperty("dbservice." + user + "." + name,
				SystemUtil.getProperty("dbservice.connection." + name, defaultValue));
	}

	public SqlResult select(String sql, Connection conn) throws SQLException {
		return execute(sql, null, conn, false);
	}

	/**
	 * Runs one statement; on an error the transaction is rolled back and the error thrown.
	 */
	public SqlResult sqlAction(String sql, Connection conn) throws SQLException {
		return execute(sql, null, conn, true);
	}

	public SqlResult sqlAction(String sql, Vector params, Connection conn) throws SQLException {
		return execute(sql, params, conn, true);
	}

	public SqlResult sqlAction(String sql, Connection conn, boolean rollbackOnError) throws SQLException {
		return execute(sql, null, conn, rollbackOnError);
	}

	public SqlResult sqlActionNoRollback(String sql, Connection conn) throws SQLException {
		return execute(sql, null, conn, false);
	}

	/**
	 * @return the first column of the first row of a select such as count(*), or 0
	 */
	public int count(String sql, Connection conn) throws SQLException {
		Object value = selectSingleValue(select(sql, conn));
		return value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	/**
	 * @return the first column of the first row as a String, or null when there is none
	 */
	public static String selectSingleValue(SqlResult result) {
		Vector rows = (Vector) result.getResultList().get(SqlResult.RESULT_VECTOR);
		if (rows == null || rows.isEmpty() || ((Vector) rows.get(0)).isEmpty()) {
			return null;
		}
		Object value = ((Vector) rows.get(0)).get(0);
		return value == null ? null : value.toString();
	}

	/**
	 * Runs sql with its ? parameters. A select gives its rows (column values as JDBC returns
	 * them), any other statement its update count.
	 */
	public static SqlResult execute(String sql, List params, Connection conn, boolean rollbackOnError)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			for (int i = 0; params != null && i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			if (ps.execute()) {
				rs = ps.getResultSet();
				int cols = rs.getMetaData().getColumnCount();
				Vector<Vector> rows = new Vector<Vector>();
				while (rs.next()) {
					Vector row = new Vector(cols);
					for (int i = 1; i <= cols; i++) {
						row.add(toValue(rs.getObject(i)));
					}
					rows.add(row);
				}
				return new SqlResult(rows.size(), rows);
			}
			return new SqlResult(ps.getUpdateCount(), null);
		} catch (SQLException e) {
			logger.error("sql error: " + sql + " " + params + ": " + e.getMessage());
			if (rollbackOnError) {
				conn.rollback();
			}
			throw toOracleState(e);
		} finally {
			ReleaseResource.releaseDB(null, ps, rs);
		}
	}

	/**
	 * @return the column value, a number without trailing zeros as Oracle gives it (100, not
	 *         100.000000)
	 */
	public static Object toValue(Object value) {
		if (value instanceof BigDecimal) {
			BigDecimal n = ((BigDecimal) value).stripTrailingZeros();
			return n.scale() < 0 ? n.setScale(0) : n;
		}
		return value;
	}

	/**
	 * The code tells a duplicate key by Oracle's SQLState 23000 and error code 1; H2 reports it
	 * as 23505.
	 */
	public static SQLException toOracleState(SQLException e) {
		if ("23505".equals(e.getSQLState())) {
			return new SQLException(e.getMessage(), "23000", 1, e);
		}
		return e;
	}

	public void close(Connection conn) {
		DisposeUtil.close(conn);
	}

	/**
	 * Closes every pool.
	 */
	public void destory() {
		synchronized (basicDataSourceMap) {
			for (BasicDataSource ds : basicDataSourceMap.values()) {
				try {
					ds.close();
				} catch (SQLException e) {
					logger.warn("close pool: " + e.getMessage());
				}
			}
			basicDataSourceMap.clear();
		}
	}
}
