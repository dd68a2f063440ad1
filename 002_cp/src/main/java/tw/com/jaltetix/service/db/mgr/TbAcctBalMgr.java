/*
 * Ties AbstractTbMgr to TbAcctBalInfo, so inherited queries fill that class and writes read its
 * fields.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAcctBalInfo;

/**
 * Reads and writes TB_ACCT_BAL.
 */
public class TbAcctBalMgr extends AbstractTbMgr<TbAcctBalInfo> {

	public TbAcctBalMgr(Connection conn) {
		super(conn, TbAcctBalInfo.class);
	}
}
