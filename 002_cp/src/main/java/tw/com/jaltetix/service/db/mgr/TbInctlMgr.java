/*
 * Ties AbstractTbMgr to TbInctlInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbInctlInfo;

/**
 * Reads and writes TB_INCTL.
 */
public class TbInctlMgr extends AbstractTbMgr<TbInctlInfo> {

	public TbInctlMgr(Connection conn) {
		super(conn, TbInctlInfo.class);
	}
}
