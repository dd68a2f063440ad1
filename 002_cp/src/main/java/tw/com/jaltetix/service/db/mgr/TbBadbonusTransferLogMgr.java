/*
 * Binds the generic AbstractTbMgr to the TbBadbonusTransferLogInfo row type, passing the caller's
 * Connection and that class to its constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBadbonusTransferLogInfo;

/**
 * Reads and writes TB_BADBONUS_TRANSFER_LOG.
 */
public class TbBadbonusTransferLogMgr extends AbstractTbMgr<TbBadbonusTransferLogInfo> {

	public TbBadbonusTransferLogMgr(Connection conn) {
		super(conn, TbBadbonusTransferLogInfo.class);
	}
}
