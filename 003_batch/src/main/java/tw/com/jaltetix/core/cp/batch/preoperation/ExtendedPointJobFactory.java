/*
 * Builds one batch job per row of the extended-point rule table, which a cursor factory hands to
 * makeBatchJob. When the query returns at least one row, init first inserts a single
 * terminal-batch header with source "X", a batch number of type "X" and the current system date
 * and time as settle and cut stamps. Every job then receives that same header object. init must
 * run before makeBatchJob, since the header is only assigned there.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchJob;
import tw.com.jaltetix.core.cp.batch.framework.generic.CursorBatchJobFactory;
import tw.com.jaltetix.core.cp.batch.util.BatchSequenceGenerator;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * 贈送外加點(需計算失效日，並記本次外加點的贈送點次)
 */
public class ExtendedPointJobFactory extends CursorBatchJobFactory {
	/**
	 * Shared by every job this factory builds; stays null when the rule table is empty.
	 */
	private TbTermBatchInfo terminalBatch;

	public void init(Connection conn, String batchDate, TbBatchResultInfo batchResultInfo) throws Exception {
		super.init(conn, batchDate, batchResultInfo);
		// Inserts the header only when the cursor has a row, so an empty rule table writes no
		// terminal batch.
		if (hasNext()) {
			insertTermBatch(conn);
		}
	}

	private void insertTermBatch(Connection conn) throws SQLException {
		terminalBatch = new TbTermBatchInfo();
		terminalBatch.setTxnSrc("X");
		terminalBatch.setBatchNo(BatchSequenceGenerator.getBatchNoByType("X"));
		terminalBatch.setTermSettleDate(DateUtils.getSystemDate());
		terminalBatch.setTermSettleTime(DateUtils.getSystemTime());
		terminalBatch.setCutDate(DateUtils.getSystemDate());
		terminalBatch.setCutTime(DateUtils.getSystemTime());
		TermBatchBean tbBean = new TermBatchBean();
		tbBean.setTermBatchInfo(terminalBatch);
		DBService.getDBService().sqlAction(tbBean.getInsertSql(), conn, false);
	}

	/**
	 * The query has no WHERE clause and ignores batchDate and batchResultInfo, so every rule row
	 * becomes a job on every run.
	 */
	protected String getSQL(String batchDate, TbBatchResultInfo batchResultInfo) throws Exception {
		return "SELECT BONUS_ID, AFTER_INVALID_DAY, AMT_THRESHOLD, TIME_THRESHOLD "
				+ "FROM TB_BONUS_EXTEND_RULE ";
	}

	protected BatchJob makeBatchJob(Map<String, String> data) throws Exception {
				// A missing or non-numeric threshold or day column makes parseInt or parseDouble
				// throw, and that exception leaves this method.
				return new ExtendedPointJob(
					terminalBatch,
					data.get("BONUS_ID"),
					Integer.parseInt(data.get("AFTER_INVALID_DAY")),
					Double.parseDouble(data.get("AMT_THRESHOLD")),
					Integer.parseInt(data.get("TIME_THRESHOLD")));
	}
}
