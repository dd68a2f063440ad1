/*
 * Binds the generic AbstractTbMgr to the TbMerchGroupRlnInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;

/**
 * Reads and writes TB_MERCH_GROUP_RLN.
 */
public class TbMerchGroupRlnMgr extends AbstractTbMgr<TbMerchGroupRlnInfo> {

	public TbMerchGroupRlnMgr(Connection conn) {
		super(conn, TbMerchGroupRlnInfo.class);
	}
}
