/*
 * Ties AbstractTbMgr to TbRedeemPbnldInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbRedeemPbnldInfo;

/**
 * Reads and writes TB_REDEEM_PBNLD.
 */
public class TbRedeemPbnldMgr extends AbstractTbMgr<TbRedeemPbnldInfo> {

	public TbRedeemPbnldMgr(Connection conn) {
		super(conn, TbRedeemPbnldInfo.class);
	}
}
