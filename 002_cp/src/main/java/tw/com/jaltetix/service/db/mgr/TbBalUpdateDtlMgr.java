/*
 * Binds the generic AbstractTbMgr to the TbBalUpdateDtlInfo row type, passing the caller's
 * Connection and that class upward.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;

/**
 * Reads and writes TB_BAL_UPDATE_DTL.
 */
public class TbBalUpdateDtlMgr extends AbstractTbMgr<TbBalUpdateDtlInfo> {

	public TbBalUpdateDtlMgr(Connection conn) {
		super(conn, TbBalUpdateDtlInfo.class);
	}
}
