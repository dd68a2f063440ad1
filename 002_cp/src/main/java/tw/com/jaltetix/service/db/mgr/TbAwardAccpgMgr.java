/*
 * Ties AbstractTbMgr to TbAwardAccpgInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardAccpgInfo;

/**
 * Reads and writes TB_AWARD_ACCPG.
 */
public class TbAwardAccpgMgr extends AbstractTbMgr<TbAwardAccpgInfo> {

	public TbAwardAccpgMgr(Connection conn) {
		super(conn, TbAwardAccpgInfo.class);
	}
}
