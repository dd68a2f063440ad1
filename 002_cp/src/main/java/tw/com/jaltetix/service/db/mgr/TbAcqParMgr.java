/*
 * Ties AbstractTbMgr to TbAcqParInfo; the connection passed in stays open and belongs to the
 * caller.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAcqParInfo;

/**
 * Reads and writes TB_ACQ_PAR.
 */
public class TbAcqParMgr extends AbstractTbMgr<TbAcqParInfo> {

	public TbAcqParMgr(Connection conn) {
		super(conn, TbAcqParInfo.class);
	}
}
