/*
 * Subclasses supply action and override remarkSuccess or remarkFailure only when they must record
 * an outcome; GenericBatchProcessor commits after these calls either way.
 */
package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.sql.Connection;

/**
 * <pre>
 * Class Name:  GenericBatchJob
 * DESCRIPTION：批次工作基本類別，成功 / 失敗標記預設不做任何事
 * </pre>
 */
public abstract class GenericBatchJob implements BatchJob {

	public abstract void action(Connection conn, String batchDate) throws Exception;

	public void remarkSuccess(Connection conn, String batchDate) throws Exception {
	}

	public void remarkFailure(Connection conn, String batchDate, BatchJobException batchJobException) throws Exception {
	}
}
