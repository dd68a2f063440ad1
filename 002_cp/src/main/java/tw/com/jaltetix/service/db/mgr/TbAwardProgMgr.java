/*
 * Ties AbstractTbMgr to TbAwardProgInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;

/**
 * Reads and writes TB_AWARD_PROG.
 */
public class TbAwardProgMgr extends AbstractTbMgr<TbAwardProgInfo> {

	public TbAwardProgMgr(Connection conn) {
		super(conn, TbAwardProgInfo.class);
	}
}
