/*
 * Ties AbstractTbMgr to TbCardBalInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCardBalInfo;

/**
 * Reads and writes TB_CARD_BAL.
 */
public class TbCardBalMgr extends AbstractTbMgr<TbCardBalInfo> {

	public TbCardBalMgr(Connection conn) {
		super(conn, TbCardBalInfo.class);
	}
}
