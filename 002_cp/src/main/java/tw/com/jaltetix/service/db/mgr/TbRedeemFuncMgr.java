/*
 * Ties AbstractTbMgr to TbRedeemFuncInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;

/**
 * Reads and writes TB_REDEEM_FUNC.
 */
public class TbRedeemFuncMgr extends AbstractTbMgr<TbRedeemFuncInfo> {

	public TbRedeemFuncMgr(Connection conn) {
		super(conn, TbRedeemFuncInfo.class);
	}
}
