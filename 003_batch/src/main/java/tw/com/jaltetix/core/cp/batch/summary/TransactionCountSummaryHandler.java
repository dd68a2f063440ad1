/*
 * Rebuilds TB_TXN_CNT_SUM for one process date. The process date's existing rows are deleted
 * first, so a rerun replaces them instead of duplicating them. Then the previous day's TB_ONL_TXN
 * rows are counted per ACQ_MEM_ID and per hour, taken from the first two characters of TXN_TIME,
 * and inserted under the process date.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandleResult;
import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandler;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

public class TransactionCountSummaryHandler implements BatchHandler {
	/**
	 * Rebuilds the hourly transaction count summary of the day before the process date.
	 */
	public BatchHandleResult handle(Connection conn, String processDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		deleteOldData(conn,processDate);
		summary(conn,processDate);
		return BatchHandleResult.DEFAULT_SUCCESS_RESULT;
	}
	
	private void summary(Connection conn, String processDate) throws SQLException, ParseException {
		String txnDate = DateUtils.getPreviousDate(processDate, 1);
		String sql = "insert into TB_TXN_CNT_SUM(ACQ_MEM_ID,PROC_DATE,TXN_DATE,TXN_HOUR,TXN_CNT,PAR_MON,PAR_DAY) " +
			"select ACQ_MEM_ID,?,?,substr(TXN_TIME,1,2),count(*),?,? from TB_ONL_TXN where TXN_DATE=? and PAR_MON=? and PAR_DAY=? group by ACQ_MEM_ID,substr(TXN_TIME,1,2)";
		// Both dates are read as yyyyMMdd: characters 4 to 6 give PAR_MON and the rest gives
		// PAR_DAY. So the insert writes rows tagged with the process date's partition values while
		// it reads the transaction date's partition.
		PreparedStatementUtils.executeUpdate(conn, sql, processDate,txnDate,processDate.substring(4,6),processDate.substring(6),txnDate,txnDate.substring(4,6),txnDate.substring(6));
	}
	
	private void deleteOldData(Connection conn, String processDate) throws SQLException {
		String sql = "delete TB_TXN_CNT_SUM where PROC_DATE=? and PAR_MON=? and PAR_DAY=?";
		PreparedStatementUtils.executeUpdate(conn, sql, processDate,processDate.substring(4,6),processDate.substring(6));
	}
}
