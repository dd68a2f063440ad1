/*
 * Ties AbstractTbMgr to TbAcctInfo; every query, count and write is inherited unchanged.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAcctInfo;

/**
 * Reads and writes TB_ACCT.
 */
public class TbAcctMgr extends AbstractTbMgr<TbAcctInfo> {

	public TbAcctMgr(Connection conn) {
		super(conn, TbAcctInfo.class);
	}
}
