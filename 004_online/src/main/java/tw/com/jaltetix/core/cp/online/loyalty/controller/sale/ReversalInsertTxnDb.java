/*
 * Records a reversal that has no original transaction by inserting an empty transaction row with
 * value 9.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.BaseTxLogger;
import tw.com.jaltetix.online.AbstractController;

 public class ReversalInsertTxnDb implements IBizAction{

    /**
     * Applies only when the context has no original transaction, the opposite of the test used by
     * the refund-void actions above.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if (ctx.getOrigTxnInfo() == null)
            return true;
        return false;
    }// doActionTest

    public void doAction(final AbstractController ctrl, final LMSContext ctx)
        throws SQLException, TxException {
        // The controller's logger must be a BaseTxLogger, or the cast throws ClassCastException.
        BaseTxLogger txLogger =((BaseTxLogger) ctrl.getTxLogger());
        txLogger.insertEmptyTxnDb(ctx,"9");
    }// doAction
 

}// class ReversalInsertTxnDb
