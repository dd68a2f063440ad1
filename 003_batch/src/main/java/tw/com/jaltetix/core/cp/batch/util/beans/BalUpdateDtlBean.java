/*
 * Holds a BalUpdateDtl row and its BalUpdate header, and builds the detail's insert with its null
 * columns filled from the header through Beans.insertSql.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;

/**
 * BalUpdateDtl 的 insert：未設定的欄位取自其表頭 (同名欄位)
 */
public class BalUpdateDtlBean implements IBalUpdateDtlBean {

	private TbBalUpdateDtlInfo balUpdateDtlInfo;

	private TbBalUpdateInfo balUpdateInfo;

	public void setBalUpdateDtlInfo(TbBalUpdateDtlInfo balUpdateDtlInfo) {
		this.balUpdateDtlInfo = balUpdateDtlInfo;
	}

	public TbBalUpdateDtlInfo getBalUpdateDtlInfo() {
		return balUpdateDtlInfo;
	}

	public void setBalUpdateInfo(TbBalUpdateInfo balUpdateInfo) {
		this.balUpdateInfo = balUpdateInfo;
	}

	public TbBalUpdateInfo getBalUpdateInfo() {
		return balUpdateInfo;
	}

	/**
	 * A column that the header also leaves null stays null in the statement.
	 */
	public String getInsertSql() {
		return Beans.insertSql(balUpdateDtlInfo, balUpdateInfo);
	}
}
