/*
 * Ties AbstractTbMgr to TbRedeemProgInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;

/**
 * Reads and writes TB_REDEEM_PROG.
 */
public class TbRedeemProgMgr extends AbstractTbMgr<TbRedeemProgInfo> {

	public TbRedeemProgMgr(Connection conn) {
		super(conn, TbRedeemProgInfo.class);
	}
}
