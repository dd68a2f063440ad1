/*
 * Validates a redeem void against the original transaction already loaded into the context. It
 * runs only when that original exists. The original's processing code plus one must be among the
 * controller's accepted codes, its status must be "1", and its terminal must match the requesting
 * terminal. The first check that fails sets a response code on the context and throws TxException,
 * so later checks are not reached.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.online.AbstractController;

/**
 * Process Step 之一.<br>
 *
 */
public class ProcessRedeemVoidFound implements IBizAction{
	private static final Logger logger = Logger.getLogger(ProcessRedeemVoidFound.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException ,TxException{
		if(ctx.getOrigTxnInfo() != null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException{
		logger.debug("doAction");

		String termId = ctx.getLmsTerminalId();

		// The cast requires the controller passed in to be a BaseController; any other
		// AbstractController fails with ClassCastException.
		int [] allowCode = ((BaseController)ctrl).getAcceptLmsProcCodeArray();

		int origPCode = Integer.parseInt(ctx.getOrigTxnInfo().getPCode());
		
		boolean isFind = false;

		// Linear search for origPCode + 1. For example, an original code of 12 is accepted only if
		// 13 appears in allowCode, and an empty array always ends in the 1321 rejection.
		for(int i=0;i<allowCode.length;i++){                     
			if(origPCode+1 == allowCode[i]){
				isFind = true;
				break;
			}
		}
		
		if(!isFind){
			ctx.setRcode("1321");
			throw new TxException("cannot find original PCode");
		}

		if(!ctx.getOrigTxnInfo().getStatus().equals("1")){
			ctx.setRcode("1322");
			throw new TxException("onlTxnInfo.getStatus()!=1");
		}

		if(!ctx.getOrigTxnInfo().getTermId().equals(termId)){
			ctx.setRcode("1323");
			throw new TxException("onlTxnInfo.getTermId()!=termId");
		}

	}//end of doAction
}//end of ProcessRedeemVoidFound
