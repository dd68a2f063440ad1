/*
 * Ties AbstractTbMgr to TbBonusSumInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBonusSumInfo;

/**
 * Reads and writes TB_BONUS_SUM.
 */
public class TbBonusSumMgr extends AbstractTbMgr<TbBonusSumInfo> {

	public TbBonusSumMgr(Connection conn) {
		super(conn, TbBonusSumInfo.class);
	}
}
