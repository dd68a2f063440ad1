/*
 * Ties AbstractTbMgr to TbBalTransferInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBalTransferInfo;

/**
 * Reads and writes TB_BAL_TRANSFER.
 */
public class TbBalTransferMgr extends AbstractTbMgr<TbBalTransferInfo> {

	public TbBalTransferMgr(Connection conn) {
		super(conn, TbBalTransferInfo.class);
	}
}
