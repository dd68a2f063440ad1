package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.sql.Connection;

/**
 * <pre>
 * Class Name:  BatchJob
 * DESCRIPTION：一筆批次工作。GenericBatchProcessor 依序呼叫 action、remarkSuccess 後 commit；
 *              失敗時 rollback，再以 remarkFailure 標記並 commit。
 * </pre>
 */
public interface BatchJob {

	public void action(Connection conn, String batchDate) throws Exception;

	public void remarkSuccess(Connection conn, String batchDate) throws Exception;

	public void remarkFailure(Connection conn, String batchDate, BatchJobException batchJobException) throws Exception;
}
