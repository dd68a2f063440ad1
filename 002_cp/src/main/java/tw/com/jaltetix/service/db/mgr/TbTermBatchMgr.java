/*
 * Ties AbstractTbMgr to TbTermBatchInfo by handing that class and the caller's Connection to the
 * superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * Reads and writes TB_TERM_BATCH.
 */
public class TbTermBatchMgr extends AbstractTbMgr<TbTermBatchInfo> {

	public TbTermBatchMgr(Connection conn) {
		super(conn, TbTermBatchInfo.class);
	}
}
