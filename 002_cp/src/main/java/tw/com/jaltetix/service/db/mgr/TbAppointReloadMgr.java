/*
 * Ties AbstractTbMgr to TbAppointReloadInfo and adds nothing, so all behavior, including paging
 * and error conversion, is inherited.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;

/**
 * Reads and writes TB_APPOINT_RELOAD.
 */
public class TbAppointReloadMgr extends AbstractTbMgr<TbAppointReloadInfo> {

	public TbAppointReloadMgr(Connection conn) {
		super(conn, TbAppointReloadInfo.class);
	}
}
