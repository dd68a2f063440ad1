/*
 * Holds one OnlTxn row and returns the row's own toInsertSQL, with no header filling.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * OnlTxn 的 insert
 */
public class OnlTxnBean implements IOnlTxnBean {

	private TbOnlTxnInfo onlTxnInfo;

	public void setOnlTxnInfo(TbOnlTxnInfo onlTxnInfo) {
		this.onlTxnInfo = onlTxnInfo;
	}

	public TbOnlTxnInfo getOnlTxnInfo() {
		return onlTxnInfo;
	}

	/**
	 * The row must be set before this is called.
	 */
	public String getInsertSql() {
		return onlTxnInfo.toInsertSQL();
	}
}
