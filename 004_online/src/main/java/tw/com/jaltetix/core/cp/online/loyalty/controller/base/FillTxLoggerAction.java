package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.BaseTxLogger;
import tw.com.jaltetix.online.AbstractController;

/**
 * 填入交易紀錄: has the controller's TxLogger build the TB_ONL_TXN, TB_ONL_TXN_DTL and
 * TB_TXN_TRACE rows of the transaction, which its insert writes once the response is made (as
 * FillVoidTxLoggerAction does for a void). The last action of a transaction that is logged.
 */
public class FillTxLoggerAction implements IBizAction {

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BaseTxLogger txLogger = (BaseTxLogger) ctrl.getTxLogger();
		txLogger.fillTxnDb(ctx);
		txLogger.fillTxnDtlDb(ctx);
		txLogger.fillTxnTrace(ctx);
	}
}
