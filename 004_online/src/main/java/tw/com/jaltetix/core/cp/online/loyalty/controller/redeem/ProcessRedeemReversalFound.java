/*
 * Handles a reversal of a redeem whose original was found, in one of two ways. If the original
 * already has status "9", it stamps a missing reversal date and time. Otherwise
 * ReversalUtil.checkReversal validates the original against the accepted LMS process codes. It
 * updates no other records and leaves the LMS pcode unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;

public class ProcessRedeemReversalFound implements IBizAction
{
	private static final Logger logger = Logger.getLogger(ProcessRedeemReversalFound.class);	

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		if(ctx.getOrigTxnInfo()!=null)
			return true;
		else
			return false;	
	}

	public void doAction(AbstractController abCtrl, LMSContext ctx)
		throws SQLException, TxException
	{
		logger.debug("doAction");	
		
	  // check and reset status				 
	   if(ctx.getOrigTxnInfo().getStatus().equals("9"))
	   {
		// A reversal date that is already set is kept and nothing is written.
		if(ctx.getOrigTxnInfo().getReversalDate() == null)
		{
      ctx.getOrigTxnInfo().setReversalDate(ctx.getHostDate());
      ctx.getOrigTxnInfo().setReversalTime(ctx.getHostTime());
      // Saves the stamped date and time through ctx's connection.
      TbOnlTxnMgr mgr = new TbOnlTxnMgr(ctx.getConnection());
      mgr.update(ctx.getOrigTxnInfo());
    }
   }
	 else
	 {		
	  // check accept original process code
	  int[] allowCode = ((BaseController)abCtrl).getAcceptLmsProcCodeArray();
	  
		// abCtrl must be a BaseController for the cast above to succeed.
		ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);
  }
	}
}
