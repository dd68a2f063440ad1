/*
 * Holds an AppointReloadDtl row and its AppointReload header. getInsertSql hands both to
 * Beans.insertSql, which fills each column the detail leaves null from the header column of the
 * same name and type.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;

/**
 * AppointReloadDtl 的 insert：未設定的欄位取自其表頭 (同名欄位)
 */
public class AppointReloadDtlBean implements IAppointReloadDtlBean {

	private TbAppointReloadDtlInfo appointReloadDtlInfo;

	private TbAppointReloadInfo appointReloadInfo;

	public void setAppointReloadDtlInfo(TbAppointReloadDtlInfo appointReloadDtlInfo) {
		this.appointReloadDtlInfo = appointReloadDtlInfo;
	}

	public TbAppointReloadDtlInfo getAppointReloadDtlInfo() {
		return appointReloadDtlInfo;
	}

	public void setAppointReloadInfo(TbAppointReloadInfo appointReloadInfo) {
		this.appointReloadInfo = appointReloadInfo;
	}

	public TbAppointReloadInfo getAppointReloadInfo() {
		return appointReloadInfo;
	}

	/**
	 * The detail must be set. A header left null is skipped, so the detail's own values then go
	 * out unchanged.
	 */
	public String getInsertSql() {
		return Beans.insertSql(appointReloadDtlInfo, appointReloadInfo);
	}
}
