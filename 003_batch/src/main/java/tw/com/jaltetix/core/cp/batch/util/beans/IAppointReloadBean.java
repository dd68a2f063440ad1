/*
 * Contract for holding an AppointReload row and producing its insert SQL, as AppointReloadBean
 * does.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;

/**
 * AppointReload 資料與其 insert SQL
 */
public interface IAppointReloadBean {

	public void setAppointReloadInfo(TbAppointReloadInfo appointReloadInfo);

	public TbAppointReloadInfo getAppointReloadInfo();

	public String getInsertSql();
}
