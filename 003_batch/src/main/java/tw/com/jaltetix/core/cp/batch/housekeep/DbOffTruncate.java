/*
 * Truncates one offline table through the stored procedure SP_TRUNC_OFF_TB, with main taking the
 * table name from the "table" system property. process rejects an empty name before any connection
 * is opened. It then opens a "batch" connection and calls the procedure only for names ending in
 * "_O"; any other name just logs a warning. The finally block releases the connection whether or
 * not the call succeeds.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 
 * 清除離線(_O)表
 * 
 *
 */

public class DbOffTruncate extends AbstractBatchBasic {
	private static final Logger LOG = Logger.getLogger(DbOffTruncate.class);

	private Connection connection;
	private String table;

	public void process(String[] sysin) throws Exception {
		if (StringUtil.isEmpty(table)) {
			throw new Exception("table is empty!");
		}
		try {
			this.connection = DBService.getDBService().getConnection("batch");
			
			// The suffix test is case-sensitive, so a name ending in "_o" is skipped with a
			// warning rather than truncated.
			if (table.endsWith("_O")) {
				String sql = "call SP_TRUNC_OFF_TB(?)";
				CallableStatement stmt = connection.prepareCall(sql);
				try {
					stmt.setString(1, table);
					stmt.executeUpdate();
				} finally {
					stmt.close();
				}
			}else{
				LOG.warn("table name:"+table+" is invalid! table name must end with '_O'");
			}
		
			
			
		} finally {
			tw.com.jaltetix.util.ReleaseResource.releaseDB(connection);
		}
	}
	
	

	/**
	 * 設定 table.
	 *
	 * @param table
	 *            table 要設定的 table.
	 */
	public void setTable(String table) {
		this.table = table;
	}

	// 本機排程呼叫進入點
	public static void main(String[] args) {
		
		try {
			DbOffTruncate off = new DbOffTruncate();
			String table = System.getProperty("table");
			
			off.setTable(table);
			off.run(args);
			
			
		} catch (Throwable ex) {
			// Exits with status 1 so a scheduler sees the failure; an empty table name reaches
			// here through run.
			LOG.warn("Exception or Error:", ex);
			System.exit(1);
		}
	}

}
