/*
 * Ties AbstractTbMgr to TbOnlTxnDtlInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;

/**
 * Reads and writes TB_ONL_TXN_DTL.
 */
public class TbOnlTxnDtlMgr extends AbstractTbMgr<TbOnlTxnDtlInfo> {

	public TbOnlTxnDtlMgr(Connection conn) {
		super(conn, TbOnlTxnDtlInfo.class);
	}
}
