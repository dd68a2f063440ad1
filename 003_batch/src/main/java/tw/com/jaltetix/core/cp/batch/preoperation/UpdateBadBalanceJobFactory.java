/*
 * Base cursor factory for the bad-balance transfer. init must call super.init before hasNext, so
 * the check sees the opened cursor. Only when at least one row is pending does it create a
 * terminal batch of source X, insert it on conn, and keep it in terminalBatch for the jobs it
 * produces. badBonusDay is a plain settable property.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;

import tw.com.jaltetix.core.cp.batch.framework.generic.CursorBatchJobFactory;
import tw.com.jaltetix.core.cp.batch.util.BatchSequenceGenerator;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * 負點數移轉：有待處理的餘額時寫入一筆來源 X 的終端批次，供本次產生的每個工作共用。
 * badBonusDay：餘額期間結束超過幾天才移轉 (Spring 設定，預設 0)。
 */
public abstract class UpdateBadBalanceJobFactory extends CursorBatchJobFactory {

	/**
	 * Stays null when init finds no rows, because the batch is only built inside the hasNext
	 * branch.
	 */
	protected TbTermBatchInfo terminalBatch;

	private int badBonusDay = 0;

	@Override
	public void init(Connection conn, String batchDate, TbBatchResultInfo batchResultInfo) throws Exception {
		super.init(conn, batchDate, batchResultInfo);
		// Checking before building means an empty cursor uses no batch number and inserts no row.
		if (hasNext()) {
			terminalBatch = new TbTermBatchInfo();
			terminalBatch.setTxnSrc("X");
			terminalBatch.setBatchNo(BatchSequenceGenerator.getBatchNoByType("X"));
			// The settle and cut date and time are each read from the clock by a separate call,
			// not copied from one another.
			terminalBatch.setTermSettleDate(DateUtils.getSystemDate());
			terminalBatch.setTermSettleTime(DateUtils.getSystemTime());
			terminalBatch.setCutDate(DateUtils.getSystemDate());
			terminalBatch.setCutTime(DateUtils.getSystemTime());
			TermBatchBean tbBean = new TermBatchBean();
			tbBean.setTermBatchInfo(terminalBatch);
			DBService.getDBService().sqlAction(tbBean.getInsertSql(), conn, false);
		}
	}

	public int getBadBonusDay() {
		return badBonusDay;
	}

	public void setBadBonusDay(int badBonusDay) {
		this.badBonusDay = badBonusDay;
	}
}
