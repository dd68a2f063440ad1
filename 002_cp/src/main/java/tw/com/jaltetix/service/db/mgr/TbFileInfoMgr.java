/*
 * Ties AbstractTbMgr to TbFileInfoInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbFileInfoInfo;

/**
 * Reads and writes TB_FILE_INFO.
 */
public class TbFileInfoMgr extends AbstractTbMgr<TbFileInfoInfo> {

	public TbFileInfoMgr(Connection conn) {
		super(conn, TbFileInfoInfo.class);
	}
}
