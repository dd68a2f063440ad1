/*
 * Contract for a BalUpdate row with its TermBatch and the row's insert SQL. BalUpdateBean fills
 * null columns from the TermBatch.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * BalUpdate 資料與其 insert SQL
 */
public interface IBalUpdateBean {

	public void setBalUpdateInfo(TbBalUpdateInfo balUpdateInfo);

	public TbBalUpdateInfo getBalUpdateInfo();

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo);

	public TbTermBatchInfo getTermBatchInfo();

	public String getInsertSql();
}
