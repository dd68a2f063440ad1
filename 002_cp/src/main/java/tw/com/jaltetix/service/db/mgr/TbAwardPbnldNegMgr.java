/*
 * Binds the generic AbstractTbMgr to the TbAwardPbnldNegInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardPbnldNegInfo;

/**
 * Reads and writes TB_AWARD_PBNLD_NEG.
 */
public class TbAwardPbnldNegMgr extends AbstractTbMgr<TbAwardPbnldNegInfo> {

	public TbAwardPbnldNegMgr(Connection conn) {
		super(conn, TbAwardPbnldNegInfo.class);
	}
}
