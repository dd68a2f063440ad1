/*
 * Runs the bonus summary for batchDate. Each input built by SumBonusUtil goes through
 * getSumBonusResultInfo and then handleSumBonusResultInfo. Inputs whose handling returns false are
 * counted as failures. The prior day's unchanged summaries are copied in afterwards. recover only
 * clears the detail-row markers for that date.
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
 * 紅利彙總：依批次日期對每個紅利做 TB_BONUS_SUM(_DTL) 彙總，再帶入前一日未異動的彙總。
 * 回復時清除該日的彙總標記 (彙總資料由 SummaryRecoverHandler 刪除)。
 */
public class SumBonusHandler implements BatchHandler, RecoverHandler {

	public BatchHandleResult handle(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		List infos = SumBonusUtil.makeSumBonusInfos(batchDate);
		// Counts only handle calls that return false. An exception ends the loop and propagates.
		int failed = 0;
		for (Object info : infos) {
			if (!SumBonusUtil.handleSumBonusResultInfo(conn, SumBonusUtil.getSumBonusResultInfo(conn, (SumBonusInfo) info))) {
				failed++;
			}
		}
		// Runs once after the loop, whatever the failure count. Summary rows are inserted before
		// their detail rows.
		SumBonusUtil.insertPridianBonusSumInfos(conn, batchDate);
		SumBonusUtil.insertPridianBonusSumDtlInfos(conn, batchDate);
		// For example, 10 inputs with 2 false results give of(2, 10).
		return BatchHandleResult.of(failed, infos.size());
	}

	public void recover(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// Only rows stamped with this batchDate are reset, so other days' markers are left as they
		// are.
		PreparedStatementUtils.executeUpdate(conn, "update TB_TRANS_DTL set BONUS_SUM_DATE=null,BONUS_SUM_RCODE=null where BONUS_SUM_DATE=?", batchDate);
	}
}
