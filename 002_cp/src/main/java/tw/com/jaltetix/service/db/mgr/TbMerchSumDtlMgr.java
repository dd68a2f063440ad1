/*
 * Ties AbstractTbMgr to TbMerchSumDtlInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbMerchSumDtlInfo;

/**
 * Reads and writes TB_MERCH_SUM_DTL.
 */
public class TbMerchSumDtlMgr extends AbstractTbMgr<TbMerchSumDtlInfo> {

	public TbMerchSumDtlMgr(Connection conn) {
		super(conn, TbMerchSumDtlInfo.class);
	}
}
