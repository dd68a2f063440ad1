/*
 * Ties AbstractTbMgr to TbBonusBaseInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;

/**
 * Reads and writes TB_BONUS_BASE.
 */
public class TbBonusBaseMgr extends AbstractTbMgr<TbBonusBaseInfo> {

	public TbBonusBaseMgr(Connection conn) {
		super(conn, TbBonusBaseInfo.class);
	}
}
