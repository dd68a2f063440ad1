/*
 * Contract for opening a batch result record and closing it later with a status.
 */
package tw.com.jaltetix.core.ftp.batch.framework;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

public interface IBatchResult {
	
	TbBatchResultInfo openBatchResult() throws BatchException;
	
	void closeBatchResult(String status, TbBatchResultInfo batchResultInfo) throws BatchException;

}
