/*
 * Runs the merchant award and redeem summary for batchDate. Each merchant input goes through
 * getSumPbnldResultInfo and then handleSumPbnldResultInfo, with false results counted as failures.
 * recover removes that day's summary rows and then clears the markers in each source table.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandleResult;
import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandler;
import tw.com.jaltetix.core.cp.batch.framework.generic.RecoverHandler;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * 特店紅利回饋 / 兌換彙總：依批次日期對每個特店做 TB_PBNLD_SUM 彙總。
 * 回復時刪除該交易日的 TB_PBNLD_SUM 並清除四個來源表該日的彙總標記。
 */
public class SumPbnldHandler implements BatchHandler, RecoverHandler {

	/**
	 * These names are concatenated directly into the SQL in recover. They are the only tables
	 * whose markers get cleared.
	 */
	private static final String[] SOURCE_TABLES = { "TB_AWARD_PBNLD", "TB_AWARD_PBNLD_NEG", "TB_REDEEM_PBNLD", "TB_REDEEM_PBNLD_NEG" };

	public BatchHandleResult handle(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		List infos = SumPbnldUtil.makeSumPbnldInfos(batchDate);
		// Counts false results only. An exception stops the loop and propagates.
		int failed = 0;
		for (Object info : infos) {
			if (!SumPbnldUtil.handleSumPbnldResultInfo(conn, SumPbnldUtil.getSumPbnldResultInfo(conn, (SumPbnldInfo) info))) {
				failed++;
			}
		}
		return BatchHandleResult.of(failed, infos.size());
	}

	public void recover(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// Summary rows are matched on TXN_DATE, while the source markers are matched on
		// PBNLD_SUM_DATE. Both use the same batchDate value.
		PreparedStatementUtils.executeUpdate(conn, "delete TB_PBNLD_SUM where TXN_DATE=?", batchDate);
		for (String table : SOURCE_TABLES) {
			PreparedStatementUtils.executeUpdate(conn, "update " + table + " set PBNLD_SUM_DATE=null,PBNLD_SUM_RCODE=null where PBNLD_SUM_DATE=?", batchDate);
		}
	}
}
