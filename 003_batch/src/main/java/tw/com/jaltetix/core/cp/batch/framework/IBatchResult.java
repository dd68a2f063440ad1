package tw.com.jaltetix.core.cp.batch.framework;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * <pre>
 * Class Name:  IBatchResult
 * DESCRIPTION：批次開啟 / 執行結果記錄
 * </pre>
 */

public interface IBatchResult {
	/**
	 * 批次開始執行記錄
	 * @throws BatchException
	 */
	public TbBatchResultInfo openBatchResult()throws BatchException;
	
	/**
	 * 批次執行結束記錄
	 * @param status
	 * @param info
	 * @throws BatchException
	 */
	public void closeBatchResult(String status, TbBatchResultInfo info)throws BatchException;
}
