package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.service.db.DBService;

/**
 * Update 'par_gen_date' and 'par_gen_time'.
 */
public class ParameterGenerateUpdater {

	private static final Logger LOG = Logger.getLogger(ParameterGenerateUpdater.class);

	/**
	 * Update 'par_gen_date' and 'par_gen_time'.
	 * 
	 * @param connection
	 * @param table
	 * @param where
	 * @throws SQLException
	 */
	public void update(Connection connection, String table, String where) throws SQLException {
		// A null condition stamps every row of the table.
		if (where == null)
			update(connection, table);
		else {
			StringBuilder sql = new StringBuilder("");

			sql.append("update ");
			sql.append(table + " ");
			// Date is the first 8 characters of the today string and time is the rest. Both parts
			// come from a single call.
			String today = DateUtil.getTodayString();
			sql.append("set par_gen_date='" + today.substring(0, 8) + "',par_gen_time='"
					+ today.substring(8) + "' ");
			sql.append("where ");
			sql.append(where);

			LOG.debug("execute sql:" + sql.toString());

			DBService.getDBService().sqlAction(sql.toString(), connection, false);
		}
	}

	/**
	 * Update 'par_gen_date' and 'par_gen_time'.
	 * 
	 * @param connection
	 * @param table
	 * @throws SQLException
	 */
	public void update(Connection connection, String table) throws SQLException {
		// Stamps every row of the table, with no filter.
		StringBuilder sql = new StringBuilder("");

		sql.append("update ");
		sql.append(table + " ");
		String today = DateUtil.getTodayString();
		sql.append("set par_gen_date='" + today.substring(0, 8) + "',par_gen_time='"
				+ today.substring(8) + "'");

		LOG.debug("execute sql:" + sql.toString());

		DBService.getDBService().sqlAction(sql.toString(), connection, false);
	}
}
