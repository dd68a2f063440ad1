/*
 * Generates and runs SQL for one table described by an AbstractTbInfo subclass: field names give
 * the columns, and a template instance gives the table name and key columns. Every read funnels
 * into query, which appends a new info per row to the caller's Vector and returns how many it
 * added. insert and update run through execute. Statements are released after each call, but the
 * connection is never closed or committed here.
 */
package tw.com.jaltetix.service.db.mgr;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.AbstractTbInfo;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * Reads and writes the rows of one table on the caller's connection. A where condition or order
 * by comes from the caller as SQL text; every value this class adds is a parameter.
 */
public abstract class AbstractTbMgr<T extends AbstractTbInfo> {

	/**
	 * Each ReleaseResource.releaseDB call passes null in place of this connection, so closing and
	 * committing it stay with the caller.
	 */
	protected Connection conn;

	private final Class<T> infoClass;

	/**
	 * Template made once in the constructor; only its table name and key columns are used, never
	 * its field values.
	 */
	private final T row;

	protected AbstractTbMgr(Connection conn, Class<T> infoClass) {
		this.conn = conn;
		this.infoClass = infoClass;
		this.row = newInfo();
	}

	/**
	 * Any reflective failure, such as no accessible no-argument constructor, becomes an
	 * IllegalStateException, which is already thrown from the manager's constructor.
	 */
	private T newInfo() {
		try {
			return infoClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param key the value of the table's one key column, or its key object (TbXxxPK)
	 * @return the row, or null
	 */
	public T querySingle(Object key) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		Vector<T> result = new Vector<T>();
		// No order by is passed, so when several rows match, the first row the database returns
		// wins.
		query(keyCondition(key, params), params, 0, 0, result, null);
		return result.isEmpty() ? null : result.get(0);
	}

	public boolean isExist(Object key) throws SQLException {
		return querySingle(key) != null;
	}

	/**
	 * Joins 'COL = ?' terms with and, one per key column, and adds the values to params in the
	 * same order. A String or Number key is bound to every key column; any other object supplies
	 * the field named after each column. For example, key columns A and B with a key object
	 * holding 1 and 2 give 'A = ? and B = ?' with params 1, 2.
	 */
	private String keyCondition(Object key, List<Object> params) {
		String[] keys = row.toKeyColumns();
		StringBuilder where = new StringBuilder();
		for (String column : keys) {
			where.append(where.length() == 0 ? "" : " and ").append(column).append(" = ?");
			if (key instanceof String || key instanceof Number) {
				params.add(key);
			} else {
				params.add(fieldValue(key, column));
			}
		}
		return where.toString();
	}

	/**
	 * Searches the info's column fields, or another object's own declared fields, for the one
	 * whose toColumnName equals column; if none matches, it throws IllegalArgumentException naming
	 * both.
	 */
	private static Object fieldValue(Object bean, String column) {
		for (Field f : bean instanceof AbstractTbInfo ? ((AbstractTbInfo) bean).toColumnFields()
				: Arrays.asList(bean.getClass().getDeclaredFields())) {
			if (AbstractTbInfo.toColumnName(f.getName()).equals(column)) {
				try {
					f.setAccessible(true);
					return f.get(bean);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(bean.getClass().getSimpleName() + " has no " + column);
	}

	public int queryMultiple(String where, Vector result) throws SQLException {
		return queryMultiple(where, result, null);
	}

	/**
	 * The where text goes in without parameters. Rows are appended to result, which is not
	 * cleared, and the return value counts only this call's rows.
	 */
	public int queryMultiple(String where, Vector result, String orderBy) throws SQLException {
		return query(where, null, 0, 0, result, orderBy);
	}

	/**
	 * @param startRow the first row to return, counted from 1
	 */
	public int queryMultiple(String where, int startRow, int maxRows, Vector result, String orderBy)
			throws SQLException {
		return query(where, null, startRow, maxRows, result, orderBy);
	}

	/**
	 * Queries by example: each column that is not null in the example must be equal.
	 */
	public int queryMultiple(T example, Vector result) throws SQLException {
		return queryMultiple(example, result, null);
	}

	/**
	 * Fields whose value is null are skipped and so match anything; an example with every field
	 * null gives an empty condition and returns the whole table.
	 */
	public int queryMultiple(T example, Vector result, String orderBy) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = new StringBuilder();
		for (Field f : example.toColumnFields()) {
			Object value = example.toColumnValue(f);
			if (value != null) {
				where.append(where.length() == 0 ? "" : " and ").append(AbstractTbInfo.toColumnName(f.getName())).append(" = ?");
				params.add(value);
			}
		}
		return query(where.toString(), params, 0, 0, result, orderBy);
	}

	public int queryAll(Vector result) throws SQLException {
		return queryAll(result, null);
	}

	public int queryAll(Vector result, String orderBy) throws SQLException {
		return query(null, null, 0, 0, result, orderBy);
	}

	public int getCount() throws SQLException {
		return getCount(null);
	}

	public int getCount(String where) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("select count(*) from " + row.toTableName() + whereClause(where));
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			ReleaseResource.releaseDB(null, ps, rs);
		}
	}

	private static String whereClause(String where) {
		return where == null || where.trim().length() == 0 ? "" : " where " + where;
	}

	private int query(String where, List<Object> params, int startRow, int maxRows, Vector result, String orderBy)
			throws SQLException {
		// Columns are read by name, so their order in the table does not matter, but each column
		// field needs a column of the same name in the result.
		StringBuilder sql = new StringBuilder("select * from ").append(row.toTableName()).append(whereClause(where));
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql.append(" order by ").append(orderBy);
		}
		if (maxRows > 0) {
			// startRow counts from 1 but the offset from 0: startRow 21 with maxRows 10 gives
			// 'offset 20 rows fetch next 10 rows only', which is rows 21 to 30. startRow 0 or 1
			// both give offset 0. With maxRows 0 or less, startRow is ignored.
			sql.append(" offset ").append(Math.max(startRow - 1, 0)).append(" rows fetch next ").append(maxRows).append(" rows only");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		try {
			ps = conn.prepareStatement(sql.toString());
			setParams(ps, params);
			rs = ps.executeQuery();
			while (rs.next()) {
				// A fresh info is needed for each row because result keeps the reference; reusing
				// one object would leave every element equal to the last row.
				T info = newInfo();
				for (Field f : info.toColumnFields()) {
					info.setColumnValue(f, read(rs, AbstractTbInfo.toColumnName(f.getName()), f.getType()));
				}
				result.add(info);
				count++;
			}
		} finally {
			ReleaseResource.releaseDB(null, ps, rs);
		}
		return count;
	}

	/**
	 * Non-String fields are read as BigDecimal. Integer and Long drop the fraction (12.9 becomes
	 * 12), every other type gets a Double, and SQL null stays null.
	 */
	private static Object read(ResultSet rs, String column, Class type) throws SQLException {
		if (type == String.class) {
			return rs.getString(column);
		}
		BigDecimal value = rs.getBigDecimal(column);
		if (value == null) {
			return null;
		}
		// Each branch is cast to Object: mixed boxed types would be promoted to double.
		return type == Integer.class ? (Object) Integer.valueOf(value.intValue())
				: type == Long.class ? (Object) Long.valueOf(value.longValue()) : (Object) Double.valueOf(value.doubleValue());
	}

	private static void setParams(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; params != null && i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
	}

	public int insert(T info) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		// Names and placeholders grow in one loop, so the n-th column meets the n-th value; fields
		// holding null are listed and bound as null too.
		for (Field f : info.toColumnFields()) {
			columns.append(columns.length() == 0 ? "" : ", ").append(AbstractTbInfo.toColumnName(f.getName()));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			params.add(info.toColumnValue(f));
		}
		return execute("insert into " + row.toTableName() + " (" + columns + ") values (" + marks + ")", params);
	}

	/**
	 * Updates every other column of the row with the info's key.
	 */
	public int update(T info) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder set = new StringBuilder();
		// Key columns are left out of the set list and matched in the where clause instead: key A
		// with fields A, B and C gives 'set B = ?, C = ? where A = ?' with params b, c, a.
		for (Field f : info.toColumnFields()) {
			String column = AbstractTbInfo.toColumnName(f.getName());
			if (!Arrays.asList(row.toKeyColumns()).contains(column)) {
				set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ?");
				params.add(info.toColumnValue(f));
			}
		}
		// This must follow the set loop, because it appends the key values to the same params list
		// after the set values, as the placeholder order requires.
		String where = keyCondition(info, params);
		return execute("update " + row.toTableName() + " set " + set + " where " + where, params);
	}

	private int execute(String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			setParams(ps, params);
			return ps.executeUpdate();
		} catch (SQLException e) {
			// Only writes are converted through DBService.toOracleState; the query and count
			// methods pass driver exceptions through unchanged.
			throw DBService.toOracleState(e);
		} finally {
			ReleaseResource.releaseDB(null, ps, null);
		}
	}
}
