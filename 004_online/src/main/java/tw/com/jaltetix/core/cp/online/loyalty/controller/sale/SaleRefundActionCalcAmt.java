/*
 * For a sale refund, sets the LMS processing code and the authorised amount in the context from
 * the original transaction, which must already be set.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * Sale refund set lms pcode/amt
 *
 */
public class SaleRefundActionCalcAmt implements IBizAction {

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		// Keeps the first three characters of the original code and ends it with '6', so "1234"
		// becomes "1236".
		ctx.setLmsPcode(ctx.getOrigTxnInfo().getPCode().substring(0, 3) + '6');
		ctx.setAuthAmt(ctx.getOrigTxnInfo().getCreditAuthAmt().doubleValue());
	}
	
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}
	
}
