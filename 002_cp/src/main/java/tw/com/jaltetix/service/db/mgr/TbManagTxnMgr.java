/*
 * Ties AbstractTbMgr to TbManagTxnInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbManagTxnInfo;

/**
 * Reads and writes TB_MANAG_TXN.
 */
public class TbManagTxnMgr extends AbstractTbMgr<TbManagTxnInfo> {

	public TbManagTxnMgr(Connection conn) {
		super(conn, TbManagTxnInfo.class);
	}
}
