/*
 * Ties AbstractTbMgr to TbTermInfo, handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbTermInfo;

/**
 * Reads and writes TB_TERM.
 */
public class TbTermMgr extends AbstractTbMgr<TbTermInfo> {

	public TbTermMgr(Connection conn) {
		super(conn, TbTermInfo.class);
	}
}
