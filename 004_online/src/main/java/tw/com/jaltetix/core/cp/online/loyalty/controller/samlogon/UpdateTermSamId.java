/*
 * Stores the SAM id from the SAMArea tag on the TB_TERM row of the logon's merchant and terminal,
 * through DbUtil on the context's connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.samlogon;

import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class UpdateTermSamId implements IBizAction {

	@Override
	public void doAction(AbstractController ctrl,LMSContext ctx)
			throws SQLException, TxException {
		String sql = "update TB_TERM set SAM_ID=? where MERCH_ID=? and TERM_ID=?";
		// Parameters must be added in placeholder order: SAM id, then merchant id, then terminal
		// id. Reordering them would write the wrong column or match no row.
		Vector<String> param = new Vector<String>();
		param.add(ctx.getLMSMsg().getHexStr(LMSTag.SAMArea));  //SAMID
		param.add(ctx.getLmsMerchantId());
		param.add(ctx.getLmsTerminalId());
	
		DbUtil.sqlAction(sql, param, ctx.getConnection());

	}

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

}
