/*
 * Scales the host point counter sent in tag FF3C by the product quantity and stores the result on
 * the context as the host counter redeem. The quantity comes from the ProductInfo that
 * FillProductInfo puts in the source message properties, so that action must run first in the same
 * transaction. An empty or missing FF3C fails the whole transaction with rcode 9999.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.online.AbstractController;

/**
 * DESC: fill host counter info
 * 傳進來的 FF3C 是1點1元  所以需要 * PRODUCT INFO FF49裡的QTY
 **/
public class FillHostRedeemCounter implements IBizAction {
	private final static Logger logger = Logger.getLogger(FillHostRedeemCounter.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException 	{	
		return true;
	}
	
	/**
	 * 1: set fill host counter info
	 * 2: set context
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {

		String ff3c = ctx.getLMSMsg().getHexStr(0xFF3C);
		logger.debug("doAction FF3C = " + ff3c);
		
		ProductInfo productInfo = (ProductInfo) ctx.getSrcMsgProperties().get(ProductInfo.CTX_KEY);
		if ( ff3c != null &&  ff3c.length() > 0 ) {
			Points hostCounterRedeemTmp = new Points(ff3c);
			for (int i = 0; i < LMSContext.getMaxPoint() ; i++) {
				// Each of the LMSContext.getMaxPoint() slots is multiplied in place, so a per-unit
				// value of 50 with quantity 3 becomes 150.
				hostCounterRedeemTmp.setPoint(i, hostCounterRedeemTmp.getPoint(i)*productInfo.getQty());				
			}
			ctx.setEdcHostCounterRedeem(hostCounterRedeemTmp);
		}else {
			// 如果伺服器的host point data空的  把rcode 設成9999
			// 所有功能一律視為失敗
			ctx.setRcode("9999");
			throw new TxException("Host Point Transaction Area is Empty!!");
		}
	}	


}
