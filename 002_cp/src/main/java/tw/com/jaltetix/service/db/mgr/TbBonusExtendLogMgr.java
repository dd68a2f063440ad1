/*
 * Binds the generic AbstractTbMgr to the TbBonusExtendLogInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBonusExtendLogInfo;

/**
 * Reads and writes TB_BONUS_EXTEND_LOG.
 */
public class TbBonusExtendLogMgr extends AbstractTbMgr<TbBonusExtendLogInfo> {

	public TbBonusExtendLogMgr(Connection conn) {
		super(conn, TbBonusExtendLogInfo.class);
	}
}
