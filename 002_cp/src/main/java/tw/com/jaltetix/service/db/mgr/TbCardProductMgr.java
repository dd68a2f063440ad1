/*
 * Ties AbstractTbMgr to TbCardProductInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;

/**
 * Reads and writes TB_CARD_PRODUCT.
 */
public class TbCardProductMgr extends AbstractTbMgr<TbCardProductInfo> {

	public TbCardProductMgr(Connection conn) {
		super(conn, TbCardProductInfo.class);
	}
}
