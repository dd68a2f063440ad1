/*
 * Handles a void advice whose original transaction was found. The advice is first checked against
 * the controller's accepted LMS process codes, then an advice balance update is inserted from tags
 * FF2F and FF35. Unlike the refund advice, it leaves the LMS pcode unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.online.AbstractController;

public class ProcessRVoidAdviceFound implements IBizAction
{

    private static final Logger logger = Logger.getLogger(ProcessRVoidAdviceFound.class);

    /**
     * Runs only when ctx holds the original transaction.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException,TxException
    {
      if(ctx.getOrigTxnInfo() != null)
        return true;
      else
        return false;
    }

    
    public void doAction(AbstractController abCtrl, LMSContext ctx)
    throws SQLException, TxException
    {
        logger.debug("doAction");
        
        // check advice
        int[] allowCode = ((BaseController)abCtrl).getAcceptLmsProcCodeArray();
        // The check runs before the tags are read, so if checkAdvice throws, nothing is inserted.
        AdviceUtil.checkAdvice(allowCode,ctx.getOrigTxnInfo(),ctx,true);
        
        //insertAdvice
    	String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xFF2F); //LMS
    	String adviceFlag = ctx.getLMSMsg().getHexStr(0xFF35);
    
    	AdviceUtil.insertAdviceBalUpdate(ctx,adviceFlag,lmsInvoiceNo,false,true);
    }
}
