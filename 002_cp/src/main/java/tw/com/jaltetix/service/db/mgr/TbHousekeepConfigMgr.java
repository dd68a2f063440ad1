/*
 * Binds the generic AbstractTbMgr to the TbHousekeepConfigInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbHousekeepConfigInfo;

/**
 * Reads and writes TB_HOUSEKEEP_CONFIG.
 */
public class TbHousekeepConfigMgr extends AbstractTbMgr<TbHousekeepConfigInfo> {

	public TbHousekeepConfigMgr(Connection conn) {
		super(conn, TbHousekeepConfigInfo.class);
	}
}
