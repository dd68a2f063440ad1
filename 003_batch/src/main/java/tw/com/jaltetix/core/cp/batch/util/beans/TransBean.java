/*
 * Holds one Trans row and returns its insert SQL straight from the row's toInsertSQL.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbTransInfo;

/**
 * Trans 的 insert
 */
public class TransBean implements ITransBean {

	private TbTransInfo transInfo;

	public void setTransInfo(TbTransInfo transInfo) {
		this.transInfo = transInfo;
	}

	public TbTransInfo getTransInfo() {
		return transInfo;
	}

	/**
	 * Requires the row to be set.
	 */
	public String getInsertSql() {
		return transInfo.toInsertSQL();
	}
}
