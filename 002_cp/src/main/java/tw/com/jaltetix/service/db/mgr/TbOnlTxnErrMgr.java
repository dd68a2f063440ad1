/*
 * Ties AbstractTbMgr to TbOnlTxnErrInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;

/**
 * Reads and writes TB_ONL_TXN_ERR.
 */
public class TbOnlTxnErrMgr extends AbstractTbMgr<TbOnlTxnErrInfo> {

	public TbOnlTxnErrMgr(Connection conn) {
		super(conn, TbOnlTxnErrInfo.class);
	}
}
