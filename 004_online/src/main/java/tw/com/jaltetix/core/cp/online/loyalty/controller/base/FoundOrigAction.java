/*
 * Keeps the action behaviour of BizActions and changes only the test: it passes only when the
 * context already holds original transaction info, so without it doActionTest returns false.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;

public class FoundOrigAction extends BizActions {

	
	/*
	 ************************************************
	 *  IBizAction interface implement 
	 ************************************************
	 */	
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		
		if(ctx.getOrigTxnInfo()!=null)
			return true;
		else
			return false;
	}

}
