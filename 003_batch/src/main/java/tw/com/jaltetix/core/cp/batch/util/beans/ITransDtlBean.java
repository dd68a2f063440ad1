/*
 * Contract for a TransDtl row with its Trans header and its TermBatch, and for the detail's insert
 * SQL. TransDtlBean fills the detail's null columns from the Trans row first and then from the
 * TermBatch.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * TransDtl 資料與其 insert SQL
 */
public interface ITransDtlBean {

	public void setTransDtlInfo(TbTransDtlInfo transDtlInfo);

	public TbTransDtlInfo getTransDtlInfo();

	public void setTransInfo(TbTransInfo transInfo);

	public TbTransInfo getTransInfo();

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo);

	public TbTermBatchInfo getTermBatchInfo();

	public String getInsertSql();
}
