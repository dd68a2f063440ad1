/*
 * Ties AbstractTbMgr to TbBonusInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBonusInfo;

/**
 * Reads and writes TB_BONUS.
 */
public class TbBonusMgr extends AbstractTbMgr<TbBonusInfo> {

	public TbBonusMgr(Connection conn) {
		super(conn, TbBonusInfo.class);
	}
}
