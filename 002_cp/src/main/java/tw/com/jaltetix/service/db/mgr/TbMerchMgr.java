/*
 * Ties AbstractTbMgr to TbMerchInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbMerchInfo;

/**
 * Reads and writes TB_MERCH.
 */
public class TbMerchMgr extends AbstractTbMgr<TbMerchInfo> {

	public TbMerchMgr(Connection conn) {
		super(conn, TbMerchInfo.class);
	}
}
