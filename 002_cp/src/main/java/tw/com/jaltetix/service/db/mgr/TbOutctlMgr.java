/*
 * Ties AbstractTbMgr to TbOutctlInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbOutctlInfo;

/**
 * Reads and writes TB_OUTCTL.
 */
public class TbOutctlMgr extends AbstractTbMgr<TbOutctlInfo> {

	public TbOutctlMgr(Connection conn) {
		super(conn, TbOutctlInfo.class);
	}
}
