/*
 * Checks whether the original transaction may be reversed. It passes the controller's accepted LMS
 * processing codes and the original transaction to ReversalUtil.checkReversal, and runs only when
 * an original exists that is not at status '9'.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.online.AbstractController;

public class ReversalOrigValidator implements IBizAction {
	private static final Logger logger = Logger.getLogger(ReversalOrigValidator.class);
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
    {
        if (ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")) {
        	return true;
        }
        return false;
    }
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        // The cast requires the controller to be a BaseController; any other AbstractController
        // throws ClassCastException here.
        int[] allowCode = ((BaseController)ctrl).getAcceptLmsProcCodeArray();
        ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);
    }
}
