/*
 * Binds the generic AbstractTbMgr to the TbCardProductSumInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCardProductSumInfo;

/**
 * Reads and writes TB_CARD_PRODUCT_SUM.
 */
public class TbCardProductSumMgr extends AbstractTbMgr<TbCardProductSumInfo> {

	public TbCardProductSumMgr(Connection conn) {
		super(conn, TbCardProductSumInfo.class);
	}
}
