/*
 * Ties AbstractTbMgr to TbTxnIoInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbTxnIoInfo;

/**
 * Reads and writes TB_TXN_IO.
 */
public class TbTxnIoMgr extends AbstractTbMgr<TbTxnIoInfo> {

	public TbTxnIoMgr(Connection conn) {
		super(conn, TbTxnIoInfo.class);
	}
}
