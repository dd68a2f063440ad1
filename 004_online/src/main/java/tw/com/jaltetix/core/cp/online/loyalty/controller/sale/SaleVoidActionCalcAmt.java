/*
 * Sets the context's authorization amount to the original transaction's credit authorization
 * amount, converted to double. doActionTest always returns true, so this runs whenever the action
 * is reached and needs an original on the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

public class SaleVoidActionCalcAmt implements IBizAction {

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		ctx.setAuthAmt(ctx.getOrigTxnInfo().getCreditAuthAmt().doubleValue());
		
	}

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

}
