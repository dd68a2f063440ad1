/*
 * Ties AbstractTbMgr to TbPersoDtlInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

/**
 * Reads and writes TB_PERSO_DTL.
 */
public class TbPersoDtlMgr extends AbstractTbMgr<TbPersoDtlInfo> {

	public TbPersoDtlMgr(Connection conn) {
		super(conn, TbPersoDtlInfo.class);
	}
}
