/*
 * Holds an OnlTxnDtl row and its OnlTxn header. getInsertSql passes both to Beans.insertSql, which
 * fills each null detail column from the header column of the same name and type.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * OnlTxnDtl 的 insert：未設定的欄位取自其表頭 (同名欄位)
 */
public class OnlTxnDtlBean implements IOnlTxnDtlBean {

	private TbOnlTxnDtlInfo onlTxnDtlInfo;

	private TbOnlTxnInfo onlTxnInfo;

	public void setOnlTxnDtlInfo(TbOnlTxnDtlInfo onlTxnDtlInfo) {
		this.onlTxnDtlInfo = onlTxnDtlInfo;
	}

	public TbOnlTxnDtlInfo getOnlTxnDtlInfo() {
		return onlTxnDtlInfo;
	}

	public void setOnlTxnInfo(TbOnlTxnInfo onlTxnInfo) {
		this.onlTxnInfo = onlTxnInfo;
	}

	public TbOnlTxnInfo getOnlTxnInfo() {
		return onlTxnInfo;
	}

	/**
	 * The detail must be set, but the header may be left null.
	 */
	public String getInsertSql() {
		return Beans.insertSql(onlTxnDtlInfo, onlTxnInfo);
	}
}
