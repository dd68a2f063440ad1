/*
 * Contract for a BalUpdateDtl row with its BalUpdate header and the detail's insert SQL.
 * BalUpdateDtlBean fills the detail's null columns from that header.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;

/**
 * BalUpdateDtl 資料與其 insert SQL
 */
public interface IBalUpdateDtlBean {

	public void setBalUpdateDtlInfo(TbBalUpdateDtlInfo balUpdateDtlInfo);

	public TbBalUpdateDtlInfo getBalUpdateDtlInfo();

	public void setBalUpdateInfo(TbBalUpdateInfo balUpdateInfo);

	public TbBalUpdateInfo getBalUpdateInfo();

	public String getInsertSql();
}
