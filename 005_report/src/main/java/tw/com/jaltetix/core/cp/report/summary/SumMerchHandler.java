/*
 * Runs the merchant summary for a batch date as a batch step and can undo it. handle builds one
 * SumMerchInfo per merchant through SumMerchUtil, computes and stores each merchant's result, and
 * counts those that report failure. recover clears the summary mark on the transactions of that
 * date.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandleResult;
import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandler;
import tw.com.jaltetix.core.cp.batch.framework.generic.RecoverHandler;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * 店家匯總: 依批次日期對每個店家做 TB_MERCH_SUM(_DTL) 匯總.
 * 回復時清除該日的匯總標記 (匯總資料由 SummaryRecoverHandler 刪除).
 */
public class SumMerchHandler implements BatchHandler, RecoverHandler {

	public BatchHandleResult handle(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// The list is raw, and each element is cast to SumMerchInfo in the loop, so an element of
		// any other type throws ClassCastException.
		List infos = SumMerchUtil.makeSumMerchInfos(batchDate);
		int failed = 0;
		for (Object info : infos) {
			if (!SumMerchUtil.handleSumMerchResultInfo(conn, SumMerchUtil.getSumMerchResultInfo(conn, (SumMerchInfo) info))) {
				failed++;
			}
		}
		// Failed count over total, so 1 of 3 merchants failing gives of(1, 3), and an empty list
		// gives of(0, 0).
		return BatchHandleResult.of(failed, infos.size());
	}

	public void recover(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// Only rows whose MERCH_SUM_DATE equals the batch date are touched, and both the date and
		// the rcode are set to null.
		PreparedStatementUtils.executeUpdate(conn, "update TB_TRANS set MERCH_SUM_DATE=null,MERCH_SUM_RCODE=null where MERCH_SUM_DATE=?", batchDate);
	}
}
