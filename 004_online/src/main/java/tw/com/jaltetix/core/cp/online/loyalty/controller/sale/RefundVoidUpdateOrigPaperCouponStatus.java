/*
 * Resets the paper coupon balance updates tied to the original invoice number of the transaction
 * held in the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

public class RefundVoidUpdateOrigPaperCouponStatus implements IBizAction {

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // This test passes only when there is an original transaction. doAction expects ctx.getOrigTxnInfo() to be non-null.
        return ctx.getOrigTxnInfo() != null;
    }//doActionTest

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate =  ctx.getCardInfo().getExpiryDate();
        // The invoice used is this record's own original invoice number, one step further back
        // than the context record. The values 0 and R are passed to
        // LmsDbUtil.updatePaperCouponBalUpdate as given.
        TbOnlTxnInfo  onlTxnInfoRefund = ctx.getOrigTxnInfo();
        //還原原交易的紙本券狀態
        LmsDbUtil.updatePaperCouponBalUpdate(ctx,"0", cardNo, expiryDate, onlTxnInfoRefund.getOrigLmsInvoiceNo(), "R");
       
    }//doAction()

}
