/*
 * Handles a reversal of a void whose original was found. If the original already has status "9",
 * the only work is stamping a missing reversal date and time from the host. Otherwise
 * ReversalUtil.checkReversal validates the original. Then the record named by tag FF34's invoice
 * reference is updated with "1" and this message's FF2F record with "9". The LMS pcode is left as
 * it is.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;

public class ProcessRVoidReversalFound implements IBizAction
{
    private static final Logger logger = Logger.getLogger(ProcessRVoidReversalFound.class);
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
    {
        if(ctx.getOrigTxnInfo() == null)
            return false;
        else
            return true;
    }

    public void doAction(AbstractController abCtrl, LMSContext ctx)
    throws SQLException, TxException
	{
        logger.debug("doAction");

    	// check data origin advice
    	if(ctx.getOrigTxnInfo().getStatus().equals("9"))
    	{
    		// A reversal date that is already set is kept and nothing is written; only a missing
    		// one is filled with the host date and time.
    		if(ctx.getOrigTxnInfo().getReversalDate() == null)
    		{
    			ctx.getOrigTxnInfo().setReversalDate(ctx.getHostDate());
    			ctx.getOrigTxnInfo().setReversalTime(ctx.getHostTime());
    		    TbOnlTxnMgr mgr = new TbOnlTxnMgr(ctx.getConnection());
    		    mgr.update(ctx.getOrigTxnInfo());
    		}
        }
    	else
    	{
    		// 檢查原交易是否存在reversal
   		int[] allowCode = ((BaseController)abCtrl).getAcceptLmsProcCodeArray();
		// The card data and the FF2F and FF34 tags are read only after this check returns.
		ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);
	    
            String cardNo = ctx.getCardInfo().getCardNo();
            String expiryDate = ctx.getCardInfo().getExpiryDate();
            String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xFF2F);
            String origData = ctx.getLMSMsg().getHexStr(0xFF34);    //original transaction data
            TagFF34 ff34 = new TagFF34(origData);
            String orgLmsInvoiceNo = ff34.getInvoiceRefNo();

			// 回填對應原交易資料
            ReversalUtil.updateOrgReversalOnlTxn("1", cardNo, expiryDate, orgLmsInvoiceNo, ctx);
    
			// 將 Rollback reversal 資料更新
			ReversalUtil.updateReversalOnlTxn("9", cardNo, expiryDate, lmsInvoiceNo, ctx);
        }
	}
}
