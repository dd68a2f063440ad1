/*
 * Binds the generic AbstractTbMgr to the TbRedeemFuncDtlInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;

/**
 * Reads and writes TB_REDEEM_FUNC_DTL.
 */
public class TbRedeemFuncDtlMgr extends AbstractTbMgr<TbRedeemFuncDtlInfo> {

	public TbRedeemFuncDtlMgr(Connection conn) {
		super(conn, TbRedeemFuncDtlInfo.class);
	}
}
