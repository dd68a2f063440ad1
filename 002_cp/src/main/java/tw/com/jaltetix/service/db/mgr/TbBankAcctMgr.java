/*
 * Ties AbstractTbMgr to TbBankAcctInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbBankAcctInfo;

/**
 * Reads and writes TB_BANK_ACCT.
 */
public class TbBankAcctMgr extends AbstractTbMgr<TbBankAcctInfo> {

	public TbBankAcctMgr(Connection conn) {
		super(conn, TbBankAcctInfo.class);
	}
}
