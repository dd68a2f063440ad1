/*
 * Ties AbstractTbMgr to TbUploadTxnInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbUploadTxnInfo;

/**
 * Reads and writes TB_UPLOAD_TXN.
 */
public class TbUploadTxnMgr extends AbstractTbMgr<TbUploadTxnInfo> {

	public TbUploadTxnMgr(Connection conn) {
		super(conn, TbUploadTxnInfo.class);
	}
}
