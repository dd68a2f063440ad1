/*
 * Binds the generic AbstractTbMgr to the TbHousekeepInfoInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbHousekeepInfoInfo;

/**
 * Reads and writes TB_HOUSEKEEP_INFO.
 */
public class TbHousekeepInfoMgr extends AbstractTbMgr<TbHousekeepInfoInfo> {

	public TbHousekeepInfoMgr(Connection conn) {
		super(conn, TbHousekeepInfoInfo.class);
	}
}
