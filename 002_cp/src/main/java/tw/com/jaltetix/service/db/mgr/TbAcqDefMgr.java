/*
 * Ties AbstractTbMgr to TbAcqDefInfo, whose fields and key columns decide the SQL the inherited
 * methods build.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAcqDefInfo;

/**
 * Reads and writes TB_ACQ_DEF.
 */
public class TbAcqDefMgr extends AbstractTbMgr<TbAcqDefInfo> {

	public TbAcqDefMgr(Connection conn) {
		super(conn, TbAcqDefInfo.class);
	}
}
