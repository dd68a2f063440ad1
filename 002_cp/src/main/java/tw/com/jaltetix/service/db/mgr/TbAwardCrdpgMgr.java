/*
 * Ties AbstractTbMgr to TbAwardCrdpgInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardCrdpgInfo;

/**
 * Reads and writes TB_AWARD_CRDPG.
 */
public class TbAwardCrdpgMgr extends AbstractTbMgr<TbAwardCrdpgInfo> {

	public TbAwardCrdpgMgr(Connection conn) {
		super(conn, TbAwardCrdpgInfo.class);
	}
}
