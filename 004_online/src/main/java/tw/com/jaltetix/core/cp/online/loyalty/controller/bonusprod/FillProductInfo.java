/*
 * Parses tag FF49 into a ProductInfo and rejects it unless its quantity is positive. The accepted
 * ProductInfo is stored in the source message properties under ProductInfo.CTX_KEY for later
 * actions such as FillHostRedeemCounter and MatchBPCampaign. Any failure sets rcode 9999 and
 * throws TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * DESC: fill product info
 **/
public class FillProductInfo implements IBizAction {
	private final static Logger logger = Logger.getLogger(FillProductInfo.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException 	{	
		return true;
	}
	
	/**
	 * 1: fill product info
	 * 2: set context
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {

		String ff49 = ctx.getLMSMsg().getHexStr(0xFF49);
		logger.debug("doAction FF49 = " + ff49);
		
		if ( ff49 != null &&  ff49.length() > 0 ) {
			ProductInfo pInfo = new ProductInfo(ff49);
			// ProductInfo leaves qty at 0 when the data is not exactly 14 characters long (4+4+6),
			// so a wrongly sized FF49 is also rejected here.
			if ( pInfo.getQty() <= 0) {
				ctx.setRcode("9999");
				throw new TxException("Product Qty Must > 0 !!");				
			}
			ctx.getSrcMsgProperties().put(ProductInfo.CTX_KEY, pInfo);
		}else {
			// 如果product data空的  把rcode 設成9999
			// 所有功能一律視為失敗
			ctx.setRcode("9999");
			throw new TxException("Product Area is Empty!!");
		}
	}	
}
