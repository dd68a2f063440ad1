/*
 * Ties AbstractTbMgr to TbAppointReloadDtlInfo; querySingle and update match rows on the key
 * columns that class reports.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;

/**
 * Reads and writes TB_APPOINT_RELOAD_DTL.
 */
public class TbAppointReloadDtlMgr extends AbstractTbMgr<TbAppointReloadDtlInfo> {

	public TbAppointReloadDtlMgr(Connection conn) {
		super(conn, TbAppointReloadDtlInfo.class);
	}
}
