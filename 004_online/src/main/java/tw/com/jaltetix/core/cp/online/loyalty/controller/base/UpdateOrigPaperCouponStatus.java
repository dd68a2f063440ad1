/*
 * Reads the original transaction data from tag FF34 of the incoming message and parses it with
 * TagFF34. It then passes the parsed invoice reference number, together with the card number, the
 * expiry date and the fixed values R and 0, to LmsDbUtil.updatePaperCouponBalUpdate.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.online.AbstractController;

public class UpdateOrigPaperCouponStatus implements IBizAction  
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
		// FF34 is fetched as a hex string, and splitting it into fields is left to TagFF34.
		TagFF34 ff34=new TagFF34(origData);

		LmsDbUtil.updatePaperCouponBalUpdate(ctx, "R", cardNo, expiryDate, ff34.getInvoiceRefNo(), "0");		
	}
}
