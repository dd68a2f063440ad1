/*
 * Binds the generic AbstractTbMgr to the TbUploadTxnDtlInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbUploadTxnDtlInfo;

/**
 * Reads and writes TB_UPLOAD_TXN_DTL.
 */
public class TbUploadTxnDtlMgr extends AbstractTbMgr<TbUploadTxnDtlInfo> {

	public TbUploadTxnDtlMgr(Connection conn) {
		super(conn, TbUploadTxnDtlInfo.class);
	}
}
