/*
 * Holds one TbAppointReloadInfo row and returns its insert statement from the row's own
 * toInsertSQL, with no columns filled from elsewhere.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;

/**
 * AppointReload 的 insert
 */
public class AppointReloadBean implements IAppointReloadBean {

	private TbAppointReloadInfo appointReloadInfo;

	public void setAppointReloadInfo(TbAppointReloadInfo appointReloadInfo) {
		this.appointReloadInfo = appointReloadInfo;
	}

	public TbAppointReloadInfo getAppointReloadInfo() {
		return appointReloadInfo;
	}

	/**
	 * The row must be set first, because it is dereferenced here.
	 */
	public String getInsertSql() {
		return appointReloadInfo.toInsertSQL();
	}
}
