/*
 * Ties AbstractTbMgr to TbIssBinInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbIssBinInfo;

/**
 * Reads and writes TB_ISS_BIN.
 */
public class TbIssBinMgr extends AbstractTbMgr<TbIssBinInfo> {

	public TbIssBinMgr(Connection conn) {
		super(conn, TbIssBinInfo.class);
	}
}
