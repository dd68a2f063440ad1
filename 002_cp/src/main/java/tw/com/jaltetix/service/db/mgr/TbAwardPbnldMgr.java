/*
 * Ties AbstractTbMgr to TbAwardPbnldInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;

/**
 * Reads and writes TB_AWARD_PBNLD.
 */
public class TbAwardPbnldMgr extends AbstractTbMgr<TbAwardPbnldInfo> {

	public TbAwardPbnldMgr(Connection conn) {
		super(conn, TbAwardPbnldInfo.class);
	}
}
