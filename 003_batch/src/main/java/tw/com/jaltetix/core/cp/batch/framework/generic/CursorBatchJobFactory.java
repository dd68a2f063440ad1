/*
 * Turns the rows of a query into BatchJob objects one at a time. init runs the subclass's getSQL
 * for the batch date and keeps an iterator over the returned rows. hasNext and next then walk that
 * iterator, and next hands each row map to makeBatchJob.
 */
package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * <pre>
 * Class Name:  CursorBatchJobFactory
 * DESCRIPTION：依 getSQL 查出的每一筆資料 (欄位名大寫) 產生一個 BatchJob
 * </pre>
 */
public abstract class CursorBatchJobFactory {

	private Iterator<Map<String, String>> cursor;

	/**
	 * Must run before hasNext or next, because cursor stays null until it does.
	 */
	public void init(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		cursor = PreparedStatementUtils.executeQuery(conn, getSQL(batchDate, tbBatchResultInfo)).iterator();
	}

	public boolean hasNext() {
		return cursor.hasNext();
	}

	public BatchJob next() throws Exception {
		return makeBatchJob(cursor.next());
	}

	protected abstract String getSQL(String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception;

	protected abstract BatchJob makeBatchJob(Map<String, String> resultMap) throws Exception;
}
