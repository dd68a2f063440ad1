/*
 * Ties AbstractTbMgr to TbOnlTxnInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * Reads and writes TB_ONL_TXN.
 */
public class TbOnlTxnMgr extends AbstractTbMgr<TbOnlTxnInfo> {

	public TbOnlTxnMgr(Connection conn) {
		super(conn, TbOnlTxnInfo.class);
	}
}
