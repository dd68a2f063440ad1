/*
 * Binds the generic AbstractTbMgr to the TbAwardDiscHistoryInfo row type, passing the caller's
 * Connection and that class to its constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardDiscHistoryInfo;

/**
 * Reads and writes TB_AWARD_DISC_HISTORY.
 */
public class TbAwardDiscHistoryMgr extends AbstractTbMgr<TbAwardDiscHistoryInfo> {

	public TbAwardDiscHistoryMgr(Connection conn) {
		super(conn, TbAwardDiscHistoryInfo.class);
	}
}
