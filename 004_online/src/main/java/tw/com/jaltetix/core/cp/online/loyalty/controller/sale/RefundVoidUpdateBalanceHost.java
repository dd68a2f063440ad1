/*
 * Recomputes host bonus balances for a refund-void by passing the refund's invoice reference to
 * the transaction logger. The reference is parsed from the FF34 original data area of the incoming
 * LMS message. The controller's logger must be a TxLoggerSaleRefundVoid.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerSaleRefundVoid;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class RefundVoidUpdateBalanceHost implements IBizAction {

    /**
     * Applies only when the original transaction is in the context, though doAction itself reads
     * only the message.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if(ctx.getOrigTxnInfo() != null)
       return true; 
        else
        return false;
    }//doActionTest

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        // The cast throws ClassCastException when the controller carries any other logger type.
        TxLoggerSaleRefundVoid txLogger = (TxLoggerSaleRefundVoid) ctrl.getTxLogger();
        //取原交易呼叫updateHostBonusBalance把所有host count/coupon的+ - 重算  
        BerTLV tlv = ctx.getLMSMsg();
        String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
        TagFF34 ff34 = new TagFF34(origData);
        String origLmsInvoiceNo = ff34.getInvoiceRefNo(); 
         txLogger.updateHostBonusBalance(ctx,origLmsInvoiceNo);
    }//doAction()

}
