/*
 * Declares a single callback that gets a database connection, a batch date and a TbBatchResultInfo
 * record.
 */
package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * <pre>
 * Class Name:  RecoverHandler
 * DESCRIPTION：重跑一個批次日期前，回復前次執行留下的資料
 * </pre>
 */
public interface RecoverHandler {

	/**
	 * Any exception an implementation throws passes straight to the caller.
	 */
	public void recover(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception;
}
