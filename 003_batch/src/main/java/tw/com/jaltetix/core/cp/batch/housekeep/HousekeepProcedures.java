package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * The stored procedures of the housekeeping jobs, for H2 (config/db/schema.sql makes them aliases):
 * SP_GET_HOUSEKEEP_INFO, SP_TRUNC_PART_TB and SP_TRUNC_OFF_TB.
 * H2 has no partitions. A table configured for truncation (HOUSEKEEP_TYPE 'T') that has a PAR_MON
 * column is taken as range-partitioned by month on PAR_MON: partition Pmm holds PAR_MON mm
 * (high value mm + 1), from P01 up to EXTNUM_PARMON + 12, then PMAX (MAXVALUE).
 * Truncating a partition deletes the rows of its key range.
 * </pre>
 */
public class HousekeepProcedures {

	private static Logger log = Logger.getLogger(HousekeepProcedures.class);

	private static final String MAXVALUE = "MAXVALUE";

	/**
	 * SP_GET_HOUSEKEEP_INFO(): rebuilds TB_HOUSEKEEP_INFO, one row per partition of each table
	 * configured with HOUSEKEEP_TYPE 'T'.
	 */
	public static void getHousekeepInfo(Connection conn) throws SQLException {
		PreparedStatementUtils.executeUpdate(conn, "DELETE FROM TB_HOUSEKEEP_INFO");
		List<Map<String, String>> configs = PreparedStatementUtils.executeQuery(conn,
				"SELECT DISTINCT UPPER(TABLE_NAME) TABLE_NAME, EXTNUM_PARMON FROM TB_HOUSEKEEP_CONFIG WHERE HOUSEKEEP_TYPE = 'T'");
		for (Map<String, String> config : configs) {
			String table = config.get("TABLE_NAME");
			if (PreparedStatementUtils.executeQuerySingleValue(conn, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE TABLE_NAME = ? AND COLUMN_NAME = 'PAR_MON'", table) == null) {
				log.warn(table + " has no PAR_MON column, no partitions");
				continue;
			}
			int months = (config.get("EXTNUM_PARMON") == null ? 0 : Integer.parseInt(config.get("EXTNUM_PARMON"))) + 12;
			String sql = "INSERT INTO TB_HOUSEKEEP_INFO (TABLE_NAME, PARTITION_NAME, PARTITIONING_TYPE, PART_COLUMN_NAME, PART_HIGH_VALUE)"
					+ " VALUES (?, ?, 'RANGE', 'PAR_MON', ?)";
			for (int mm = 1; mm <= months; mm++) {
				PreparedStatementUtils.executeUpdate(conn, sql, table, "P" + StringUtil.pendingKey(mm, 2),
						"'" + StringUtil.pendingKey(mm + 1, 2) + "'");
			}
			PreparedStatementUtils.executeUpdate(conn, sql, table, "PMAX", MAXVALUE);
		}
	}

	/**
	 * SP_TRUNC_PART_TB(table, name, 'PARTITION' | 'SUBPARTITION'): deletes the rows of that
	 * partition (or subpartition) of table, as TB_HOUSEKEEP_INFO describes it.
	 */
	public static void truncPartTb(Connection conn, String table, String name, String type) throws SQLException {
		table = table.toUpperCase();
		boolean sub = "SUBPARTITION".equals(type);
		Map<String, String> part = PreparedStatementUtils.executeQuerySingleData(conn, "SELECT * FROM TB_HOUSEKEEP_INFO WHERE TABLE_NAME = ? AND "
				+ (sub ? "SUBPARTITION_NAME" : "PARTITION_NAME") + " = ?", table, name);
		if (part.isEmpty()) {
			throw new SQLException(type + " " + name + " of " + table + " is not in TB_HOUSEKEEP_INFO");
		}
		List<Object> params = new ArrayList<Object>();
		String where = keyRange(conn, table, part, "PART", "PARTITION_NAME", null, params);
		if (sub) {
			where = where + " AND " + keyRange(conn, table, part, "SUBPART", "SUBPARTITION_NAME", part.get("PARTITION_NAME"), params);
		}
		int rows = PreparedStatementUtils.executeUpdate(conn, "DELETE FROM \"" + table + "\" WHERE " + where, params.toArray());
		log.info("truncate " + table + " " + type + " " + name + ": " + rows + " rows");
	}

	/**
	 * SP_TRUNC_OFF_TB(table): empties an offline (_O) table.
	 */
	public static void truncOffTb(Connection conn, String table) throws SQLException {
		if (table == null || !table.toUpperCase().endsWith("_O")) {
			throw new SQLException("not an offline table:" + table);
		}
		PreparedStatementUtils.executeUpdate(conn, "TRUNCATE TABLE \"" + table.toUpperCase() + "\"");
	}

	/**
	 * The condition of one partition level: a LIST value is one of its values; a RANGE value is
	 * below its high value and not below the next lower high value of the same level.
	 * 
	 * @param level PART or SUBPART
	 * @param partition for SUBPART, the partition whose subpartitions are compared
	 */
	private static String keyRange(Connection conn, String table, Map<String, String> part, String level, String nameColumn,
			String partition, List<Object> params) throws SQLException {
		String column = "\"" + part.get(level + "_COLUMN_NAME") + "\"";
		String high = part.get(level + "_HIGH_VALUE");
		String type = part.get("PART".equals(level) ? "PARTITIONING_TYPE" : "SUBPARTITIONING_TYPE");
		if ("LIST".equals(type)) {
			String[] values = high.split(",");
			StringBuilder in = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				in.append(i == 0 ? "" : ", ").append("?");
				params.add(unquote(values[i]));
			}
			return column + " IN (" + in + ")";
		}
		String lower = null;
		List<Map<String, String>> others = PreparedStatementUtils.executeQuery(conn, "SELECT " + level + "_HIGH_VALUE HIGH FROM TB_HOUSEKEEP_INFO"
				+ " WHERE TABLE_NAME = ? AND " + nameColumn + " <> ?" + (partition == null ? "" : " AND PARTITION_NAME = ?"),
				partition == null ? new Object[] { table, part.get(nameColumn) } : new Object[] { table, part.get(nameColumn), partition });
		for (Map<String, String> other : others) {
			String value = unquote(other.get("HIGH"));
			if (!MAXVALUE.equals(value) && (MAXVALUE.equals(high) || value.compareTo(unquote(high)) < 0)
					&& (lower == null || value.compareTo(lower) > 0)) {
				lower = value;
			}
		}
		StringBuilder where = new StringBuilder();
		if (lower != null) {
			where.append(column).append(" >= ?");
			params.add(lower);
		}
		if (!MAXVALUE.equals(high)) {
			where.append(lower == null ? "" : " AND ").append(column).append(" < ?");
			params.add(unquote(high));
		}
		return where.length() == 0 ? "1 = 1" : where.toString();
	}

	private static String unquote(String value) {
		return value.trim().replaceAll("'", "");
	}
}
