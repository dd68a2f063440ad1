/*
 * Ties AbstractTbMgr to TbAppointListInfo, which must keep a no-argument constructor for
 * reflective row creation.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAppointListInfo;

/**
 * Reads and writes TB_APPOINT_LIST.
 */
public class TbAppointListMgr extends AbstractTbMgr<TbAppointListInfo> {

	public TbAppointListMgr(Connection conn) {
		super(conn, TbAppointListInfo.class);
	}
}
