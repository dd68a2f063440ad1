/*
 * Issues a campaign sale reversal for a transaction whose original record is in ctx and is not in
 * status "9". doAction first passes the controller's accepted process codes and the original
 * transaction to ReversalUtil.checkReversal. It then builds an OriginalTransactionInfo from the
 * card, the original invoice number, the current process code and the transaction start time, and
 * calls AwardExtend.saleReversal on the ctx connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.csaward;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ISODate;

/**
 * 找到原交易 (狀態為 "9")，直接執行活動沖正<BR>
 */
public class ProcessReversalFound implements IBizAction {

    private static final Logger logger = Logger.getLogger(ProcessReversalFound.class);



    /**
     * Runs only when the original transaction was found and its status is not "9" (not yet reversed).
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException,
            TxException {
        if (ctx.getOrigTxnInfo() != null)
            if (!ctx.getOrigTxnInfo().getStatus().equals("9"))
                return true;
        return false;
    }



    /**
     *	發動加點沖正，失敗時回應 1146
     */
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
            TxException {
        logger.debug("doAction");
        // The controller must be a BaseController, or this cast throws ClassCastException.
        int allowCode[] = ((BaseController) ctrl).getAcceptLmsProcCodeArray();
        ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);

        //發動加點沖正
        String pCode = ctx.getLmsPcode();
        // The 14-character stamp is split below: its first 8 characters become the date and the
        // remaining 6 the time.
        String hostDateTime = ISODate.formatDate(ctx.getTimeTxInit(), "yyyyMMddHHmmss");
        AwardExtend awardExtend = new AwardExtend();
        OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
        originalTransactionInfo.setCardNo(ctx.getLMSCardNbr());
        originalTransactionInfo.setExpiryDate(ctx.getLMSCardExpirationDate());
        originalTransactionInfo.setLmsInvoiceNo(ctx.getOrigTxnInfo().getLmsInvoiceNo());
        originalTransactionInfo.setPCode(pCode);
        originalTransactionInfo.setTransDate(hostDateTime.substring(0, 8));
        originalTransactionInfo.setTransTime(hostDateTime.substring(8));
        originalTransactionInfo.setTxnSrc("O");
        boolean isok = awardExtend.saleReversal(ctx.getConnection(), originalTransactionInfo);
        // A false result sets rcode 1146 and aborts the step with TxException.
        if (!isok) {
            ctx.setRcode("1146");
            throw new TxException("campaign reversal fail.");
        }
    }

}
