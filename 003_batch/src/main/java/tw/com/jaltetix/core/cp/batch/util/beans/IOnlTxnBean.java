/*
 * Contract for holding an OnlTxn row and producing its insert SQL.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * OnlTxn 資料與其 insert SQL
 */
public interface IOnlTxnBean {

	public void setOnlTxnInfo(TbOnlTxnInfo onlTxnInfo);

	public TbOnlTxnInfo getOnlTxnInfo();

	public String getInsertSql();
}
