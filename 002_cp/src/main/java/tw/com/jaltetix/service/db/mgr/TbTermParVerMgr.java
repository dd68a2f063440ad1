/*
 * Ties AbstractTbMgr to TbTermParVerInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbTermParVerInfo;

/**
 * Reads and writes TB_TERM_PAR_VER.
 */
public class TbTermParVerMgr extends AbstractTbMgr<TbTermParVerInfo> {

	public TbTermParVerMgr(Connection conn) {
		super(conn, TbTermParVerInfo.class);
	}
}
