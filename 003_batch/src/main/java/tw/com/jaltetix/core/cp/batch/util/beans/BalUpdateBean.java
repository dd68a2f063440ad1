/*
 * Holds a BalUpdate row and its TermBatch. getInsertSql fills the row's null columns from the
 * TermBatch columns of the same name and type through Beans.insertSql.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * BalUpdate 的 insert：未設定的欄位取自其表頭 (同名欄位)
 */
public class BalUpdateBean implements IBalUpdateBean {

	private TbBalUpdateInfo balUpdateInfo;

	private TbTermBatchInfo termBatchInfo;

	public void setBalUpdateInfo(TbBalUpdateInfo balUpdateInfo) {
		this.balUpdateInfo = balUpdateInfo;
	}

	public TbBalUpdateInfo getBalUpdateInfo() {
		return balUpdateInfo;
	}

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
		this.termBatchInfo = termBatchInfo;
	}

	public TbTermBatchInfo getTermBatchInfo() {
		return termBatchInfo;
	}

	/**
	 * With no TermBatch set, the insert is built from the row's own values alone.
	 */
	public String getInsertSql() {
		return Beans.insertSql(balUpdateInfo, termBatchInfo);
	}
}
