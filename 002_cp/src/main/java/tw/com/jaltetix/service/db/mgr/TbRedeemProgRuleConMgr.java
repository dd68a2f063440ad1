/*
 * Binds the generic AbstractTbMgr to the TbRedeemProgRuleConInfo row type, passing the caller's
 * Connection and that class to its constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbRedeemProgRuleConInfo;

/**
 * Reads and writes TB_REDEEM_PROG_RULE_CON.
 */
public class TbRedeemProgRuleConMgr extends AbstractTbMgr<TbRedeemProgRuleConInfo> {

	public TbRedeemProgRuleConMgr(Connection conn) {
		super(conn, TbRedeemProgRuleConInfo.class);
	}
}
