/*
 * Contract for pairing an AppointReloadDtl row with its AppointReload header and producing the
 * detail's insert SQL. AppointReloadDtlBean fills the detail's null columns from the header.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;

/**
 * AppointReloadDtl 資料與其 insert SQL
 */
public interface IAppointReloadDtlBean {

	public void setAppointReloadDtlInfo(TbAppointReloadDtlInfo appointReloadDtlInfo);

	public TbAppointReloadDtlInfo getAppointReloadDtlInfo();

	public void setAppointReloadInfo(TbAppointReloadInfo appointReloadInfo);

	public TbAppointReloadInfo getAppointReloadInfo();

	public String getInsertSql();
}
