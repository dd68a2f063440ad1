/*
 * Reverses a refund-void at the campaign system, then rewrites the stored statuses and balances
 * involved. The context's original transaction is followed one step back, through its original
 * invoice number, to a second record; that record's own original invoice number is what
 * AwardExtend.refundCancelReversal receives. The record and balance updates run only after that
 * call succeeds. A failure sets rcode 1147 and throws before any of them run.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

public class RefundVoidReversalCampaign implements IBizAction {

    /**
     * Skips the reversal when there is no original transaction or its status is already 9.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException,
            TxException {
        if(ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9"))  	
        return true;
        else
        return false;
   
    }//doActionTest
    
    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {	
          
        //Reversal to campaign
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
        TbOnlTxnInfo  onlTxnInfoRefundVoid = ctx.getOrigTxnInfo();
        // This lookup must return a record, because its invoice numbers are read below without a
        // null check.
        TbOnlTxnInfo  onlTxnInfoRefund = LmsDbUtil.getTbOnlTxn(cardNo, expiryDate, onlTxnInfoRefundVoid.getOrigLmsInvoiceNo(), ctx.getConnection());
        String pCode = ctx.getLmsPcode();
        OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
        originalTransactionInfo.setCardNo(cardNo);
        originalTransactionInfo.setExpiryDate(expiryDate);
        
        originalTransactionInfo.setLmsInvoiceNo(onlTxnInfoRefund.getOrigLmsInvoiceNo());
        		
        originalTransactionInfo.setPCode(pCode);
        originalTransactionInfo.setTransDate(ctx.getHostDate());
        originalTransactionInfo.setTransTime(ctx.getHostTime());
        originalTransactionInfo.setTxnSrc("O");
        
        AwardExtend awardExtend = new AwardExtend();
        boolean isok = awardExtend.refundCancelReversal(ctx.getConnection(), originalTransactionInfo);
       
        if(!isok){
            ctx.setRcode("1147");
            throw new TxException("campaign reversal fail.");
            
            }
            
        // The looked-up record's original invoice gets R on both its transaction and its balance
        // update. Its own invoice goes to updateOrgReversalOnlTxn with 1 and to
        // updateReversalOnlTxn with 9.
        ReversalUtil.updateOrgReversalOnlTxn("R", cardNo, expiryDate, onlTxnInfoRefund.getOrigLmsInvoiceNo(), ctx);// 原交易   
      
        ReversalUtil.updateOrgReversalOnlTxn("1", cardNo, expiryDate, onlTxnInfoRefund.getLmsInvoiceNo(), ctx);// 沖正交易 
        
        ReversalUtil.updateReversalOnlTxn("9", cardNo, expiryDate, onlTxnInfoRefund.getLmsInvoiceNo(), ctx);//沖正的沖正 
     
        ReversalUtil.updateReversalBalUpdate("R",cardNo, expiryDate, onlTxnInfoRefund.getOrigLmsInvoiceNo(),"8","0", ctx);//disable.沖正買紅利
   
        // Both balance reversals are keyed by the context record's original invoice number, not
        // the looked-up record's.
        ReversalUtil.updateChipReversalBal(onlTxnInfoRefundVoid.getOrigLmsInvoiceNo(),ctx,false, 8809 ,8209);
        ReversalUtil.updateHostReversalBal(onlTxnInfoRefundVoid.getOrigLmsInvoiceNo(), ctx,false, 8809 ,8209);
    }

}
