/*
 * Ties AbstractTbMgr to TbBonusSumDtlInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBonusSumDtlInfo;

/**
 * Reads and writes TB_BONUS_SUM_DTL.
 */
public class TbBonusSumDtlMgr extends AbstractTbMgr<TbBonusSumDtlInfo> {

	public TbBonusSumDtlMgr(Connection conn) {
		super(conn, TbBonusSumDtlInfo.class);
	}
}
