/*
 * Ties AbstractTbMgr to TbTxnTraceInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;

/**
 * Reads and writes TB_TXN_TRACE.
 */
public class TbTxnTraceMgr extends AbstractTbMgr<TbTxnTraceInfo> {

	public TbTxnTraceMgr(Connection conn) {
		super(conn, TbTxnTraceInfo.class);
	}
}
