/*
 * Contract for an OnlTxnDtl row with its OnlTxn header and the detail's insert SQL. OnlTxnDtlBean
 * fills the null detail columns from the header.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * OnlTxnDtl 資料與其 insert SQL
 */
public interface IOnlTxnDtlBean {

	public void setOnlTxnDtlInfo(TbOnlTxnDtlInfo onlTxnDtlInfo);

	public TbOnlTxnDtlInfo getOnlTxnDtlInfo();

	public void setOnlTxnInfo(TbOnlTxnInfo onlTxnInfo);

	public TbOnlTxnInfo getOnlTxnInfo();

	public String getInsertSql();
}
