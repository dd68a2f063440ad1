/*
 * Hands a redemption void to the controller's TxLoggerRedeemVoid, giving it the original
 * transaction held on the context, the card number and expiry, and the invoice reference parsed
 * from tag FF34 of the request.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerRedeemVoid;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.online.AbstractController;

public class InsertRedeemVoidTxnLogger implements IBizAction {
    private static final Logger logger = Logger.getLogger(InsertRedeemVoidTxnLogger.class);

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        // With no controller nothing is logged. The controller's logger must be a
        // TxLoggerRedeemVoid or the cast fails, and the three logger calls run in this order, the
        // original transaction first.
        if(ctrl!=null){
            String cardNo = ctx.getCardInfo().getCardNo();
            String expiryDate = ctx.getCardInfo().getExpiryDate();
            String origData = ctx.getLMSMsg().getHexStr(0xFF34);
            TagFF34 ff34 = new TagFF34(origData);
            TxLoggerRedeemVoid txLogger = (TxLoggerRedeemVoid)ctrl.getTxLogger();
            txLogger.fillTxnDb(ctx,ctx.getOrigTxnInfo());
            txLogger.insertTxnDtl(ctx,cardNo,expiryDate,ff34.getInvoiceRefNo());
            txLogger.fillTxnTrace(ctx);
        }
    }
}
