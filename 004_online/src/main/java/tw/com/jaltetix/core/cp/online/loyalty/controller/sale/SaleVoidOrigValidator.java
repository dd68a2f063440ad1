/*
 * Checks that the stored original of a void may be voided, setting a response code on the context
 * and throwing TxException at the first rule that fails.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.online.AbstractController;

public class SaleVoidOrigValidator implements IBizAction{
    @Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}
    public void doAction(AbstractController ctrl,final LMSContext ctx) throws SQLException,
			TxException {
		int[] allowCode = ((BaseController)ctrl).getAcceptLmsProcCodeArray();	
		if(allowCode !=null){
			// The stored pcode is a string, and the code checked against the allowed list is that
			// pcode plus one: an original 7607 is checked as 7608.
			int pcode = Integer.parseInt(ctx.getOrigTxnInfo().getPCode());
			OrigPcodeValidator.validate(allowCode, pcode+1,ctx, "1221");	
		}
		// The original is voidable only while its status is 1; any other status gets 1222.
		if(!ctx.getOrigTxnInfo().getStatus().equals("1")){
			ctx.setRcode("1222");
			throw new TxException("onlTxnInfo.getStatus()!=1");
		}
		String termid = ctx.getLmsTerminalId();
		// The void must come from the terminal that made the original, compared without regard to
		// case.
		if(!ctx.getOrigTxnInfo().getTermId().equalsIgnoreCase(termid)){
			ctx.setRcode("1224");
			throw new TxException("onlTxnInfo.getTermId()!=iso termid");
		} 
	}
}
