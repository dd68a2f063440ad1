/*
 * Ties AbstractTbMgr to TbMerchSumInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbMerchSumInfo;

/**
 * Reads and writes TB_MERCH_SUM.
 */
public class TbMerchSumMgr extends AbstractTbMgr<TbMerchSumInfo> {

	public TbMerchSumMgr(Connection conn) {
		super(conn, TbMerchSumInfo.class);
	}
}
