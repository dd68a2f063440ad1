/*
 * Ties AbstractTbMgr to TbCustBalInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCustBalInfo;

/**
 * Reads and writes TB_CUST_BAL.
 */
public class TbCustBalMgr extends AbstractTbMgr<TbCustBalInfo> {

	public TbCustBalMgr(Connection conn) {
		super(conn, TbCustBalInfo.class);
	}
}
