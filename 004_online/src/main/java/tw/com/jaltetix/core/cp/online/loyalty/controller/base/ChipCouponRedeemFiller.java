/*
 * Builds the chip coupon redemption list from message tag 0xff37, sets each coupon's amount to its
 * quantity unless isZeroAmt is set, stores the list in the context and sorts it. A coupon area
 * with no chip mode is rejected with response code 1203. Without the area, nothing is done.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Collections;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * <pre>
 * LMS 晶片卡兌換券贖回
 * </pre>
 */
public class ChipCouponRedeemFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(ChipCouponRedeemFiller.class);
	/**
	 * Per-instance switch read on every doBiz call; when true, amounts are left as
	 * RedeemCouponList parsed them.
	 */
	private boolean isZeroAmt = false; //為 true 時不填入金額
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		//晶片Balance domain data
		String chipMode = ctx.getChipMode();
	
		// Brain 訊息
		String chipCouponTxArea = tlv.getHexStr(0xff37);
		
		if(chipMode == null &&  chipCouponTxArea != null){
			ctx.setRcode("1203");
			throw new TxException("chipMode == null && chipCouponTxArea != null");
		} else if (chipMode != null && chipCouponTxArea != null) {
			RedeemCouponList chipCouponRedeem = new RedeemCouponList(chipCouponTxArea);
			
			RedeemCoupon rp = null;
			// For example, a coupon parsed with quantity 3 gets amount 3 when isZeroAmt is false.
			for(int i = 0; i < chipCouponRedeem.size() ; i++) {
				rp = chipCouponRedeem.get(i);
				// isZeroAmt 為 false 時，金額以數量填入
				if (!isZeroAmt) {
					rp.setAmt(rp.getQty());
				}
			}		
			//ISO Message : 晶片卡兌換券兌換資訊
			ctx.setChipCouponRedeem(chipCouponRedeem);
			 // The list is sorted after being placed in the context and before the debug log,
			 // which prints the tag text built from the sorted list.
			 Collections.sort(chipCouponRedeem);
			 logger.debug("chipCouponRedeem.toTag()" + chipCouponRedeem.toTag());
		}
	}
	
	public boolean isZeroAmt() {
		return isZeroAmt;
	}

	public void setZeroAmt(boolean isZeroAmt) {
		this.isZeroAmt = isZeroAmt;
	}
	
}
