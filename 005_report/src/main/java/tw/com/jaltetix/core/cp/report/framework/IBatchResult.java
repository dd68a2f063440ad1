/*
 * Pairs a batch run's start and end: openBatchResult returns a result record that closeBatchResult
 * later receives along with a status.
 */
package tw.com.jaltetix.core.cp.report.framework;

import tw.com.jaltetix.core.cp.batch.framework.BatchException;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

public interface IBatchResult {
    public abstract TbBatchResultInfo openBatchResult() throws BatchException;
    
    public abstract void closeBatchResult(String status, TbBatchResultInfo resultRec) throws BatchException;
}
