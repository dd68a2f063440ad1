/*
 * Holds one TermBatch row and returns its insert SQL from the row's own toInsertSQL, with no
 * columns filled from elsewhere.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * TermBatch 的 insert
 */
public class TermBatchBean implements ITermBatchBean {

	private TbTermBatchInfo termBatchInfo;

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
		this.termBatchInfo = termBatchInfo;
	}

	public TbTermBatchInfo getTermBatchInfo() {
		return termBatchInfo;
	}

	/**
	 * The row must be set first.
	 */
	public String getInsertSql() {
		return termBatchInfo.toInsertSQL();
	}
}
