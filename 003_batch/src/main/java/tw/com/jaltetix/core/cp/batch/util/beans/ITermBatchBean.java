/*
 * Contract for holding a TermBatch row and producing its insert SQL, as TermBatchBean does.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * TermBatch 資料與其 insert SQL
 */
public interface ITermBatchBean {

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo);

	public TbTermBatchInfo getTermBatchInfo();

	public String getInsertSql();
}
