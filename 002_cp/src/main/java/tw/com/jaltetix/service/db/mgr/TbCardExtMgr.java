/*
 * Ties AbstractTbMgr to TbCardExtInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCardExtInfo;

/**
 * Reads and writes TB_CARD_EXT.
 */
public class TbCardExtMgr extends AbstractTbMgr<TbCardExtInfo> {

	public TbCardExtMgr(Connection conn) {
		super(conn, TbCardExtInfo.class);
	}
}
