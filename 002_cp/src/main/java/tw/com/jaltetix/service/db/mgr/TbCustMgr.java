/*
 * Ties AbstractTbMgr to TbCustInfo, handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCustInfo;

/**
 * Reads and writes TB_CUST.
 */
public class TbCustMgr extends AbstractTbMgr<TbCustInfo> {

	public TbCustMgr(Connection conn) {
		super(conn, TbCustInfo.class);
	}
}
