/*
 * One whole-batch step that GenericBatchProcessor calls once per run, after recovery, and then
 * commits.
 */
package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * <pre>
 * Class Name:  BatchHandler
 * DESCRIPTION：整批處理一個批次日期的工作
 * </pre>
 */
public interface BatchHandler {

	public BatchHandleResult handle(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception;
}
