/*
 * Ties AbstractTbMgr to TbAssociatorInfo; its writes go through the SQLException conversion in
 * AbstractTbMgr.execute.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAssociatorInfo;

/**
 * Reads and writes TB_ASSOCIATOR.
 */
public class TbAssociatorMgr extends AbstractTbMgr<TbAssociatorInfo> {

	public TbAssociatorMgr(Connection conn) {
		super(conn, TbAssociatorInfo.class);
	}
}
