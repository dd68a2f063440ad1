/*
 * Runs the card product summary for batchDate. It builds one input per issuer and card product,
 * passes each through getSumCardProductResultInfo and then handleSumCardProductResultInfo, and
 * counts the false results. recover clears the summary markers on TB_TRANS for that date.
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
 * 卡片產品彙總：依批次日期對每個發卡會員的卡片產品做 TB_CARD_PRODUCT_SUM(_DTL) 彙總。
 * 回復時清除該日的彙總標記 (彙總資料由 SummaryRecoverHandler 刪除)。
 */
public class SumCardProductHandler implements BatchHandler, RecoverHandler {

	public BatchHandleResult handle(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		List infos = SumCardProductUtil.makeSumCardProductInfos(batchDate);
		// Incremented only when handling returns false. Exceptions are not caught and stop the
		// remaining inputs.
		int failed = 0;
		for (Object info : infos) {
			if (!SumCardProductUtil.handleSumCardProductResultInfo(conn,
					SumCardProductUtil.getSumCardProductResultInfo(conn, (SumCardProductInfo) info))) {
				failed++;
			}
		}
		// For example, 5 inputs with 1 false result give of(1, 5).
		return BatchHandleResult.of(failed, infos.size());
	}

	public void recover(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// The markers live on TB_TRANS here, unlike the bonus summary, which clears TB_TRANS_DTL.
		PreparedStatementUtils.executeUpdate(conn,
				"update TB_TRANS set CARD_PRODUCT_SUM_DATE=null,CARD_PRODUCT_SUM_RCODE=null where CARD_PRODUCT_SUM_DATE=?", batchDate);
	}
}
