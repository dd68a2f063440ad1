/*
 * Handles an advice whose original transaction was found. AdviceUtil.checkAdvice first validates
 * the original against the controller's accepted LMS process codes. The LMS pcode is then switched
 * to the original's. Finally an advice balance update is inserted, using the invoice number from
 * tag FF2F and the advice flag from tag FF35.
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

public class ProcessRRefundAdviceFound implements IBizAction
{
	private static final Logger logger = Logger.getLogger(ProcessRRefundAdviceFound.class);
	
	/**
	 * Runs only when ctx holds the original transaction.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		if(ctx.getOrigTxnInfo() == null)
			return false;
		else
			return true;
	}

	public void doAction(AbstractController abCtrl, LMSContext ctx)
			throws SQLException,TxException
	{
		logger.debug("doAction");
		
	  //check data origin advice
    String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xFF2F); //LMS
    String adviceFlag = ctx.getLMSMsg().getHexStr(0xFF35);
     
    //ccheckAdvice check 是否為org pcode 是否有advice
    int[] allowCode = ((BaseController)abCtrl).getAcceptLmsProcCodeArray();
    // abCtrl must be a BaseController; otherwise the cast above throws ClassCastException.
    AdviceUtil.checkAdvice(allowCode,ctx.getOrigTxnInfo(),ctx,true);
    
    // Keeps the first three characters of the original pcode and appends 6, so 0050 becomes 0056.
    // It is set before the insert runs.
    ctx.setLmsPcode(ctx.getOrigTxnInfo().getPCode().substring(0,3)+'6');
    
    
  //insertAdvice
    AdviceUtil.insertAdviceBalUpdate(ctx,adviceFlag,lmsInvoiceNo,false,true);
	}
	
}
