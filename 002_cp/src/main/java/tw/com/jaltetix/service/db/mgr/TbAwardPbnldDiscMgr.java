/*
 * Binds the generic AbstractTbMgr to the TbAwardPbnldDiscInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardPbnldDiscInfo;

/**
 * Reads and writes TB_AWARD_PBNLD_DISC.
 */
public class TbAwardPbnldDiscMgr extends AbstractTbMgr<TbAwardPbnldDiscInfo> {

	public TbAwardPbnldDiscMgr(Connection conn) {
		super(conn, TbAwardPbnldDiscInfo.class);
	}
}
