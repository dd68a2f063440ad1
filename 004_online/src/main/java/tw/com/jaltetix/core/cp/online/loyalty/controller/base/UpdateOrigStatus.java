/*
 * Updates the status of the original transaction, found by the invoice reference number in tag
 * FF34, through LmsDbUtil.updateOnlTxnStatus. The status is C or R, chosen from the fourth
 * character of the value returned by getLmsPcode.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.online.AbstractController;

public class UpdateOrigStatus implements IBizAction  
{
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException 
	{
		return true;
	}
	public void doAction(AbstractController ctrl, LMSContext ctx)throws SQLException, TxException 
	{
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		// original transaction data in tag FF34
		String origData = ctx.getLMSMsg().getHexStr(0xFF34);		
		TagFF34 ff34=new TagFF34(origData);
		// Index 3 is the fourth character, so the getLmsPcode value must be at least four
		// characters long. An 8 there gives status C and a 6 gives R; any other character updates
		// nothing.
		char ch = ctx.getLmsPcode().charAt(3);
		if( ch == '8' )
			LmsDbUtil.updateOnlTxnStatus(ctx, "C", cardNo, expiryDate, ff34.getInvoiceRefNo());
		else if( ch == '6' )
			LmsDbUtil.updateOnlTxnStatus(ctx, "R", cardNo, expiryDate, ff34.getInvoiceRefNo());		
	}
}
