/*
 * Stamps the original transaction with the host date and time when it is first reversed, and saves
 * it through TbOnlTxnMgr.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;

public class ReversalRedo  implements IBizAction {
	private static final Logger logger = Logger.getLogger(ReversalRedo.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
			if(ctx.getOrigTxnInfo() != null)
				return true;
			return false;
	
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		// Status 9 with no reversal date marks the first pass; later runs find the date set and
		// leave the stored timestamp unchanged.
		if(ctx.getOrigTxnInfo().getStatus().equals("9") && ctx.getOrigTxnInfo().getReversalDate() == null){//第一次
			ctx.getOrigTxnInfo().setReversalDate(ctx.getHostDate());
			ctx.getOrigTxnInfo().setReversalTime(ctx.getHostTime());
			TbOnlTxnMgr mgr = new TbOnlTxnMgr(ctx.getConnection());
			mgr.update(ctx.getOrigTxnInfo());
		}
	}
}
