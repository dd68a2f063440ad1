/*
 * Adds the FF3B coupon tag to the response message using the same collection order and filters as
 * TagFF3B, but looks up its transaction codes per request. It reads the FF21 value, the chip
 * redeem and award coupon lists and the balance-update array from the context. It finds the redeem
 * and reward codes for that value in the two injected Properties maps and builds one
 * AwardCouponList. When that list is non-empty, it is written to the message as FF3B and also
 * stored back on the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;

public class TagFF3BAction implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagFF3BAction.class);

	/**
	 * Keyed by the FF21 hex string; each value must parse as an integer, and the redeem map below
	 * follows the same rule.
	 */
	private Properties rewardTxCode = null;

	private Properties redeemTxCode = null;

	/**
	 * 將要回應的TagFF3B加入回應電文
	 * 
	 * @param ctx 
	 *            LMSContext
	 * @param tlvv
	 *            not used
	 * @exception SQLException
	 *                SQL Exception
	 */

	public void addTag(LMSContext ctx, BerTLV tlvv) throws SQLException,
			TxException {

		logger.debug("addTag");

		AwardCouponList couponResponseList = new AwardCouponList();

		AwardCouponList chipCouponAward = null;

		RedeemCouponList chipCouponRedeem = null;

		AwardCouponList[] balCouponUpdate = null;
		
		//取得相對的 PCode 
		String pCode = ctx.getLMSMsg().getHexStr(0xff21);
		
		chipCouponRedeem = (RedeemCouponList) ctx.getChipCouponRedeem();

		chipCouponAward = (AwardCouponList) ctx.getChipCouponAward();
		
		balCouponUpdate = (AwardCouponList[]) ctx.getBalCouponUpdate();
		
		couponResponseList = new AwardCouponList();
		 
		// Only the fourth character of FF21 decides the order, and a shorter value makes charAt
		// throw. For example, a fourth character of '8' puts redeem coupons first and award
		// coupons after balance index 0.
		char pCodeLastChar = pCode.charAt(3);
		
		if( pCodeLastChar == '6' || pCodeLastChar == '8' ) {

			if (chipCouponRedeem != null && !chipCouponRedeem.isEmpty()) {
				// The lookup runs only when the list has coupons, so a missing key matters only
				// then: parseInt receives null and throws NumberFormatException.
				int lRedeemTxCode = Integer.parseInt((String) redeemTxCode.get(pCode));
				RedeemCoupon rc = null;
				for (int i = 0; i < chipCouponRedeem.size(); i++) {
					rc = (RedeemCoupon) chipCouponRedeem.get(i);
					// The code is set on every coupon in the list, including those the filter
					// below drops.
					rc.setTxCode(lRedeemTxCode);
					// Coupons marked for balance-update insertion, or with a quantity of zero or
					// less, are not sent here.
					if (!rc.isInsertBalUpdate()) {
						if(rc.getQty()>0){
							couponResponseList.add((AwardCoupon)rc);							
						}						
					}
				}
			}

		} else {

			if (chipCouponAward != null && !chipCouponAward.isEmpty()) {
				int lRewardTxCode = Integer.parseInt((String) rewardTxCode.get(pCode));
				AwardCoupon ac = null;
				for (int i = 0; i < chipCouponAward.size(); i++) {
					ac = (AwardCoupon) chipCouponAward.get(i);
					ac.setTxCode(lRewardTxCode);
					if (!ac.isInsertBalUpdate()) {
						if(ac.getQty()>0){
							couponResponseList.add(ac);							
						}						
					}
				}
			}

		}
		/*
		 * reward coupon insert bal update.
		 */
		if (balCouponUpdate != null) {

			if (balCouponUpdate[0] != null ) {
				// Balance index 0 follows the first group and index 1 comes last; their coupons go
				// in unchanged, with no code stamping or quantity filter.
				couponResponseList.addAll(balCouponUpdate[0]);
			}

		}
		 
		if( pCodeLastChar == '6' || pCodeLastChar == '8' ) {
			if (chipCouponAward != null && !chipCouponAward.isEmpty()) {
				int lRewardTxCode = Integer.parseInt((String) rewardTxCode.get(pCode));
				AwardCoupon ac = null;
				for (int i = 0; i < chipCouponAward.size(); i++) {
					ac = (AwardCoupon) chipCouponAward.get(i);
					ac.setTxCode(lRewardTxCode);
					if (!ac.isInsertBalUpdate()) {
						if(ac.getQty()>0){
							couponResponseList.add(ac);
						}						
					}
				}
			}
		} else {
			if (chipCouponRedeem != null && !chipCouponRedeem.isEmpty()) {
				int lRedeemTxCode = Integer.parseInt((String) redeemTxCode.get(pCode));
				RedeemCoupon rc = null;
				for (int i = 0; i < chipCouponRedeem.size(); i++) {
					rc = (RedeemCoupon) chipCouponRedeem.get(i);
					rc.setTxCode(lRedeemTxCode);
					if (!rc.isInsertBalUpdate()) {
						if(rc.getQty()>0){
							couponResponseList.add((AwardCoupon)rc);							
						}						
					}
				}
			}
		}
		
		/*
		 * redeem coupon insert bal update.
		 */
		if (balCouponUpdate != null) {

			if (balCouponUpdate[1] != null ) {
				couponResponseList.addAll(balCouponUpdate[1]);
			}

		}	
		
		
		// 將couponResponseList收集好後,轉為Tag
		if(couponResponseList.size()>0){
			// When no coupon was collected, nothing is written and this call does not set the
			// context's response list.
			ctx.getLMSMsg().addHexStr(0xff3b, couponResponseList.toTag());
			ctx.setChipCouponResponseList(couponResponseList);
		}

	}

	/**
	 * @return Returns the redeemTxCode.
	 */
	public Properties getRedeemTxCode() {
		return redeemTxCode;
	}

	/**
	 * @param redeemTxCode
	 *            The redeemTxCode to set.
	 */
	public void setRedeemTxCode(Properties redeemTxCode) {
		this.redeemTxCode = redeemTxCode;
	}

	/**
	 * @return Returns the rewardTxCode.
	 */
	public Properties getRewardTxCode() {
		return rewardTxCode;
	}

	/**
	 * @param rewardTxCode
	 *            The rewardTxCode to set.
	 */
	public void setRewardTxCode(Properties rewardTxCode) {
		this.rewardTxCode = rewardTxCode;
	}

}
