/*
 * Holds a BalTransferDtl row and two possible headers, its BalTransfer row and its TermBatch row,
 * and builds the detail's insert through Beans.insertSql.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbBalTransferDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalTransferInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * BalTransferDtl 的 insert：未設定的欄位取自其表頭 (同名欄位)
 */
public class BalTransferDtlBean implements IBalTransferDtlBean {

	private TbBalTransferDtlInfo balTransferDtlInfo;

	private TbBalTransferInfo balTransferInfo;

	private TbTermBatchInfo termBatchInfo;

	public void setBalTransferDtlInfo(TbBalTransferDtlInfo balTransferDtlInfo) {
		this.balTransferDtlInfo = balTransferDtlInfo;
	}

	public TbBalTransferDtlInfo getBalTransferDtlInfo() {
		return balTransferDtlInfo;
	}

	public void setBalTransferInfo(TbBalTransferInfo balTransferInfo) {
		this.balTransferInfo = balTransferInfo;
	}

	public TbBalTransferInfo getBalTransferInfo() {
		return balTransferInfo;
	}

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
		this.termBatchInfo = termBatchInfo;
	}

	public TbTermBatchInfo getTermBatchInfo() {
		return termBatchInfo;
	}

	/**
	 * Header order matters here. A null detail column takes the BalTransfer value when that value
	 * is non-null. Only otherwise does it take the TermBatch column of the same name and type.
	 */
	public String getInsertSql() {
		return Beans.insertSql(balTransferDtlInfo, balTransferInfo, termBatchInfo);
	}
}
