/*
 * Ties AbstractTbMgr to TbCheckTxnInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCheckTxnInfo;

/**
 * Reads and writes TB_CHECK_TXN.
 */
public class TbCheckTxnMgr extends AbstractTbMgr<TbCheckTxnInfo> {

	public TbCheckTxnMgr(Connection conn) {
		super(conn, TbCheckTxnInfo.class);
	}
}
