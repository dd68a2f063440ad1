/*
 * Undoes a summary batch run by deleting the rows it wrote to the table given at construction, so
 * that the run can be repeated. The type given at construction picks the key column: "MON" deletes
 * by PROC_MON and "DAY" by PROC_DATE. Any other type makes recover throw IllegalArgumentException.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.sql.Connection;

import tw.com.jaltetix.core.cp.batch.framework.generic.RecoverHandler;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * 作帳單資訊的資料回復工作
 * 
 */
public class SummaryRecoverHandler implements RecoverHandler {
	
	private final String table;
	
	private final String type;
	
	public SummaryRecoverHandler(String table, String type) {
		this.table = table;
		this.type = type;
	}
	
	/**
	 * Deletes the summary rows of the given period: the previous month for "MON", the given date for "DAY".
	 */
	public void recover(Connection conn, String recoverPeriod, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		if("MON".equals(type)) {
			// Only the first six characters of recoverPeriod are used, and the rows deleted are
			// those of the month before that; a string shorter than six characters makes substring
			// throw.
			PreparedStatementUtils.executeUpdate(conn, new StringBuilder("delete ").append(table).append(" where PROC_MON=?").toString(), DateUtils.getPreviousMonth(recoverPeriod.substring(0, 6)));
		} else if("DAY".equals(type)) {
			PreparedStatementUtils.executeUpdate(conn, new StringBuilder("delete ").append(table).append(" where PROC_DATE=?").toString(), recoverPeriod);
		} else {
			throw new IllegalArgumentException(new StringBuilder("not supported type for summary recovery:").append(type).toString());
		}
	}
}
