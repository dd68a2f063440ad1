/*
 * Ties AbstractTbMgr to TbTermParDefInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

/**
 * Reads and writes TB_TERM_PAR_DEF.
 */
public class TbTermParDefMgr extends AbstractTbMgr<TbTermParDefInfo> {

	public TbTermParDefMgr(Connection conn) {
		super(conn, TbTermParDefInfo.class);
	}
}
