/*
 * Checks that the refund a refund-void points at exists, is a loyalty refund and is still in
 * status 1. At the first failed check it sets the matching rcode and throws TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

public class RefundVoidOrigValidator implements IBizAction {

    /**
     * Returns true unconditionally; the checks themselves are all in doAction.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException,
            TxException {
          
        return true;

    }// doActionTest
    
    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        //沖正時要先把原退貨交易資料先撈出來check
        // 查OrigTxnInfo內有資料
        TbOnlTxnInfo  onlTxnInfoRefund = ctx.getOrigTxnInfo();

        // The referenced refund transaction is not found, Code 1261
        if (onlTxnInfoRefund == null) {
            ctx.setRcode("1261");
            throw new TxException("cannot find orginal refund tx.");
        }
        // The referenced transaction is not a loyalty refund, Code 1262
        int origPCode = Integer.parseInt(onlTxnInfoRefund.getPCode());
        if (7606 != origPCode) {
            ctx.setRcode("1262");
            throw new TxException("orginal refund pcode != SALE_LOYALTY_REFUND");
        }
        // The referenced transaction has been voided Code 1263
        if (! "1".equalsIgnoreCase(onlTxnInfoRefund.getStatus())) {
            // Reached when the status differs from 1 ignoring case, including a null status.
            ctx.setRcode("1263");
            throw new TxException("orginal refund status illegal");
        }

    }// doAction
    
}// class RefundVoidOrigValidator
