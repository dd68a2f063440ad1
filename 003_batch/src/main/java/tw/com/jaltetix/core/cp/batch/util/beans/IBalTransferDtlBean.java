/*
 * Contract for a BalTransferDtl row with its BalTransfer header and its TermBatch, and for the
 * detail's insert SQL. BalTransferDtlBean fills the detail's null columns from the BalTransfer row
 * first and then from the TermBatch.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbBalTransferDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalTransferInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * BalTransferDtl 資料與其 insert SQL
 */
public interface IBalTransferDtlBean {

	public void setBalTransferDtlInfo(TbBalTransferDtlInfo balTransferDtlInfo);

	public TbBalTransferDtlInfo getBalTransferDtlInfo();

	public void setBalTransferInfo(TbBalTransferInfo balTransferInfo);

	public TbBalTransferInfo getBalTransferInfo();

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo);

	public TbTermBatchInfo getTermBatchInfo();

	public String getInsertSql();
}
