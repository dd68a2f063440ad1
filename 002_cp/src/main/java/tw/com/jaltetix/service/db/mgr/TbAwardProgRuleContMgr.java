/*
 * Binds the generic AbstractTbMgr to the TbAwardProgRuleContInfo row type, passing the caller's
 * Connection and that class to its constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbAwardProgRuleContInfo;

/**
 * Reads and writes TB_AWARD_PROG_RULE_CONT.
 */
public class TbAwardProgRuleContMgr extends AbstractTbMgr<TbAwardProgRuleContInfo> {

	public TbAwardProgRuleContMgr(Connection conn) {
		super(conn, TbAwardProgRuleContInfo.class);
	}
}
