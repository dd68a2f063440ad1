/*
 * Ties AbstractTbMgr to TbBalUpdateInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;

/**
 * Reads and writes TB_BAL_UPDATE.
 */
public class TbBalUpdateMgr extends AbstractTbMgr<TbBalUpdateInfo> {

	public TbBalUpdateMgr(Connection conn) {
		super(conn, TbBalUpdateInfo.class);
	}
}
