/*
 * Ties AbstractTbMgr to TbFileCodeInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbFileCodeInfo;

/**
 * Reads and writes TB_FILE_CODE.
 */
public class TbFileCodeMgr extends AbstractTbMgr<TbFileCodeInfo> {

	public TbFileCodeMgr(Connection conn) {
		super(conn, TbFileCodeInfo.class);
	}
}
