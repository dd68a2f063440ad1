/*
 * Binds the generic AbstractTbMgr to the TbUploadTxnErrInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbUploadTxnErrInfo;

/**
 * Reads and writes TB_UPLOAD_TXN_ERR.
 */
public class TbUploadTxnErrMgr extends AbstractTbMgr<TbUploadTxnErrInfo> {

	public TbUploadTxnErrMgr(Connection conn) {
		super(conn, TbUploadTxnErrInfo.class);
	}
}
