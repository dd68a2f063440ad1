/*
 * Ties AbstractTbMgr to TbPbnldSumInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbPbnldSumInfo;

/**
 * Reads and writes TB_PBNLD_SUM.
 */
public class TbPbnldSumMgr extends AbstractTbMgr<TbPbnldSumInfo> {

	public TbPbnldSumMgr(Connection conn) {
		super(conn, TbPbnldSumInfo.class);
	}
}
