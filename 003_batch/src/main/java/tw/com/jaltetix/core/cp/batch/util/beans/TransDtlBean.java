/*
 * Holds a TransDtl row with two headers, its Trans row and its TermBatch row, and builds the
 * detail's insert through Beans.insertSql.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * TransDtl 的 insert：未設定的欄位取自其表頭 (同名欄位)
 */
public class TransDtlBean implements ITransDtlBean {

	private TbTransDtlInfo transDtlInfo;

	private TbTransInfo transInfo;

	private TbTermBatchInfo termBatchInfo;

	public void setTransDtlInfo(TbTransDtlInfo transDtlInfo) {
		this.transDtlInfo = transDtlInfo;
	}

	public TbTransDtlInfo getTransDtlInfo() {
		return transDtlInfo;
	}

	public void setTransInfo(TbTransInfo transInfo) {
		this.transInfo = transInfo;
	}

	public TbTransInfo getTransInfo() {
		return transInfo;
	}

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
		this.termBatchInfo = termBatchInfo;
	}

	public TbTermBatchInfo getTermBatchInfo() {
		return termBatchInfo;
	}

	/**
	 * A null detail column takes the Trans value when that value is non-null, and otherwise the
	 * TermBatch value of the same name and type. Either header may be left unset.
	 */
	public String getInsertSql() {
		return Beans.insertSql(transDtlInfo, transInfo, termBatchInfo);
	}
}
