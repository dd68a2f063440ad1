/*
 * Ties AbstractTbMgr to TbOffusMsgInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbOffusMsgInfo;

/**
 * Reads and writes TB_OFFUS_MSG.
 */
public class TbOffusMsgMgr extends AbstractTbMgr<TbOffusMsgInfo> {

	public TbOffusMsgMgr(Connection conn) {
		super(conn, TbOffusMsgInfo.class);
	}
}
