/*
 * Ties AbstractTbMgr to TbCardInfo, handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbCardInfo;

/**
 * Reads and writes TB_CARD.
 */
public class TbCardMgr extends AbstractTbMgr<TbCardInfo> {

	public TbCardMgr(Connection conn) {
		super(conn, TbCardInfo.class);
	}
}
