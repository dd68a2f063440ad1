/*
 * Rejects a sale refund advice with rcode 1824 when no original transaction is in the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * Sale refund orig txn not found
 *
 */
public class SaleRefundAdviceOrigNotFound implements IBizAction {

	/**
	 * Selected only when the original transaction is missing, the opposite of
	 * SaleRefundAdviceOrigValidator's test.
	 */
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		//未找到原交易 
		if (ctx.getOrigTxnInfo() == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		ctx.setRcode("1824");
		throw new TxException("refund cannot found orig txn.");
	}


}
