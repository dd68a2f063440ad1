/*
 * Binds the generic AbstractTbMgr to the TbCardProductSumDtlInfo row type, passing the caller's
 * Connection and that class to its constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCardProductSumDtlInfo;

/**
 * Reads and writes TB_CARD_PRODUCT_SUM_DTL.
 */
public class TbCardProductSumDtlMgr extends AbstractTbMgr<TbCardProductSumDtlInfo> {

	public TbCardProductSumDtlMgr(Connection conn) {
		super(conn, TbCardProductSumDtlInfo.class);
	}
}
