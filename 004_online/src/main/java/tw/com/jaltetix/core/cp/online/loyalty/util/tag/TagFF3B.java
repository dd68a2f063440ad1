/*
 * Collects one transaction's coupon award and redeem lists into a single response list and writes
 * it to the given TLV as the FF3B hex tag. The constructor takes the chip award list, the chip
 * redeem list and the balance-update array from the context. Setters can replace those lists and
 * set the two integer transaction codes before addTag runs. addTag stamps the codes on the chip
 * coupons, filters them and appends them in an order chosen by the fourth character of the FF21
 * value. It adds FF3B only when something was collected.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * LMS回應電文中的TagFF3B, 收集本次統計及折抵的紅利資訊.
 */                 
public class TagFF3B {
	
	private static final Logger logger=Logger.getLogger(TagFF3B.class);
	
	/**
	 * Stamped onto each chip award coupon; it stays 0 unless setRewardTxCode is called before
	 * addTag, and the same holds for the redeem code below.
	 */
	protected int rewardTxCode = 0;

	protected int redeemTxCode = 0;
	
	protected AwardCouponList chipCouponAward;

	protected RedeemCouponList chipCouponRedeem;

	protected AwardCouponList[] balCouponUpdate;
	
	protected AwardCouponList couponResponseList;

	protected LMSContext ctx;
	
	/**
	 * A null context leaves all three source lists null, so addTag then collects nothing unless
	 * the setters supply lists.
	 */
	public TagFF3B(LMSContext context){
		ctx = context;
		if (ctx != null ) {
			chipCouponRedeem = (RedeemCouponList) ctx.getChipCouponRedeem();
		}

		if (ctx != null) { // 統計
			chipCouponAward = (AwardCouponList) ctx.getChipCouponAward();
		}

		if (ctx != null) { // 折抵
			balCouponUpdate = (AwardCouponList[]) ctx.getBalCouponUpdate();
		}
	}
	
	public void addTag(BerTLV tlv) {
		
		logger.debug("addTagFF3B:"); 
		// A fresh list is made on each call, so getCouponResponseList returns only what the last
		// addTag collected.
		couponResponseList = new AwardCouponList();

		String pCode = tlv.getHexStr(0xff21);
		
		// PCode 第四碼為 6 或 8 時先放 redeem, 否則先放 award
		char pCodeLastChar = pCode.charAt(3);
		
		// When the fourth character is '6' or '8', the order is redeem, balance index 0, award,
		// balance index 1; any other character gives award, index 0, redeem, index 1. The FF21
		// value must have at least four characters, or charAt throws.
		if( pCodeLastChar == '6' || pCodeLastChar == '8' ) {
			if (chipCouponRedeem != null && !chipCouponRedeem.isEmpty()) {
				RedeemCoupon rc = null;
				for (int i = 0; i < chipCouponRedeem.size(); i++) {
					rc = (RedeemCoupon) chipCouponRedeem.get(i);
					// setTxCode changes the coupon object taken from the list before the filter
					// runs, so coupons that are then skipped also carry the code.
					rc.setTxCode(redeemTxCode);
					// Coupons flagged for insertion into the balance update, or with a quantity of
					// zero or less, are left out of the response.
					if (!rc.isInsertBalUpdate()) {
						if(rc.getQty()>0){
							couponResponseList.add((AwardCoupon)rc);
						}						
					}
				}
			}
		} else {

			if (chipCouponAward != null && !chipCouponAward.isEmpty()) {
				AwardCoupon ac = null;
				for (int i = 0; i < chipCouponAward.size(); i++) {
					ac = (AwardCoupon) chipCouponAward.get(i);
					ac.setTxCode(rewardTxCode);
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
				// Balance-update entries are added whole, with no quantity or flag filter and no
				// code stamping.
				couponResponseList.addAll(balCouponUpdate[0]);
			}

		}
		 
		if( pCodeLastChar == '6' || pCodeLastChar == '8' ) {
			if (chipCouponAward != null && !chipCouponAward.isEmpty()) {
				AwardCoupon ac = null;
				for (int i = 0; i < chipCouponAward.size(); i++) {
					ac = (AwardCoupon) chipCouponAward.get(i);
					ac.setTxCode(rewardTxCode);
					if (!ac.isInsertBalUpdate()) {
						if(ac.getQty()>0){
							couponResponseList.add(ac);
						}						
					}
				}
			}
		} else {
			if (chipCouponRedeem != null && !chipCouponRedeem.isEmpty()) {
				RedeemCoupon rc = null;
				for (int i = 0; i < chipCouponRedeem.size(); i++) {
					rc = (RedeemCoupon) chipCouponRedeem.get(i);
					rc.setTxCode(redeemTxCode);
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
				// Balance index 1 always comes last, after both chip groups.
				couponResponseList.addAll(balCouponUpdate[1]);
			}

		}
		

		// 將couponResponseList收集好後,轉為Tag
		if(couponResponseList.size()>0)
			tlv.addHexStr(0xff3b, couponResponseList.toTag());
	}

	public int getRedeemTxCode() {
		return redeemTxCode;
	}

	public void setRedeemTxCode(int redeemTxCode) {
		this.redeemTxCode = redeemTxCode;
	}

	public int getRewardTxCode() {
		return rewardTxCode;
	}

	public void setRewardTxCode(int rewardTxCode) {
		this.rewardTxCode = rewardTxCode;
	}
	
	public AwardCouponList[] getBalCouponUpdate() {
		return balCouponUpdate;
	}

	public void setBalCouponUpdate(AwardCouponList[] balCouponUpdate) {
		this.balCouponUpdate = balCouponUpdate;
	}	

	public AwardCouponList getChipCouponAward() {
		return chipCouponAward;
	}

	public void setChipCouponAward(AwardCouponList chipCouponAward) {
		this.chipCouponAward = chipCouponAward;
	}

	public RedeemCouponList getChipCouponRedeem() {
		return chipCouponRedeem;
	}

	public void setChipCouponRedeem(RedeemCouponList chipCouponRedeem) {
		this.chipCouponRedeem = chipCouponRedeem;
	}

	public AwardCouponList getCouponResponseList() {
		return couponResponseList;
	}

}
