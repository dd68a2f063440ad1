/*
 * Asks the campaign system to cancel the refund behind a refund-void. The original LMS invoice
 * number comes from the original transaction held in the context, and the current message's
 * invoice number is passed as the cancelling one. A false result from the campaign call aborts the
 * transaction with rcode 1145.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class RefundVoidCampaign implements IBizAction{

    /**
     * Applies only when the original transaction is in the context, since doAction reads it
     * without a null check.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if(ctx.getOrigTxnInfo() != null)
       return true; 
        else
        return false;
    }//doActionTest
    
    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx)
            throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);// 本次token
        String origInvoiceNo = ctx.getOrigTxnInfo().getOrigLmsInvoiceNo(); // 原先token
        //無論host還是chip 都一次送到campaign
        OriginalTransactionInfo refundReq = new OriginalTransactionInfo();
        refundReq.setCardNo(ctx.getCardInfo().getCardNo());
        refundReq.setExpiryDate(ctx.getCardInfo().getExpiryDate());
        refundReq.setLmsInvoiceNo(origInvoiceNo);
        refundReq.setPCode(ctx.getLmsPcode());
        refundReq.setTransDate(ctx.getHostDate());
        refundReq.setTransTime(ctx.getHostTime());
        refundReq.setTxnSrc("O");
        refundReq.setTxnCode(String.valueOf(8809));
        refundReq.setRefundCancelLmsInvoiceNo(lmsInvoiceNo);
		AwardExtend awardExtend = new AwardExtend();
        boolean isCampaignOK = awardExtend.refundCancel(
                ctx.getConnection(),
                refundReq);
        // The campaign's result code is read back from the request object after the call. It
        // appears only in the exception text; the context always gets 1145 on failure.
        String rcode = refundReq.getRcode();
        if (!isCampaignOK) {
        	ctx.setRcode("1145");
            throw new TxException("refundVoid.cancel return false.camapign rcode="
                    + rcode);
        }
		
    }

}
