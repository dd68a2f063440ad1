/*
 * Validates a refund void advice against its original transaction. It passes the controller's
 * accepted processing codes and the context's original transaction to AdviceUtil.checkAdvice, and
 * is skipped when the context holds no original.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.online.AbstractController;

/**
 * 取消時驗查原對應交易
 */
public class RefundVoidAdviceOrigValidator implements IBizAction {		
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getOrigTxnInfo() != null) return true;
		
		return false;
	}	

	/**
	 * 驗查原交易是否正確
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		// The cast requires ctrl to be a BaseController; any other controller type throws
		// ClassCastException.
		int[] allowCode = ((BaseController)ctrl).getAcceptLmsProcCodeArray();
		AdviceUtil.checkAdvice(allowCode,ctx.getOrigTxnInfo(),ctx,false);
	}	
}
