/*
 * Ties AbstractTbMgr to TbBonusDtlInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBonusDtlInfo;

/**
 * Reads and writes TB_BONUS_DTL.
 */
public class TbBonusDtlMgr extends AbstractTbMgr<TbBonusDtlInfo> {

	public TbBonusDtlMgr(Connection conn) {
		super(conn, TbBonusDtlInfo.class);
	}
}
