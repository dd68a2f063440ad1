/*
 * Builds the host coupon response area for a reply message. addTag looks up the redeem and award
 * transaction codes for the message's processing code. It then walks four coupon lists in order
 * (host redeem, host award, RV redeem, RV award), stamps each qualifying coupon with its
 * transaction code and adds it to one list. The total is capped at LMSContext.getMaxBonus(). The
 * list is encoded and added to the LMS message only if it has entries, and both Properties maps
 * must be set before addTag.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

public class TagFF42Action implements ITagAction {
	private static final Logger logger = Logger.getLogger(TagFF42Action.class);
	private Properties rewardTxCode = null;
	private Properties redeemTxCode = null;

	public void addTag(LMSContext ctx, BerTLV tlvv) throws SQLException, TxException {
		int updateCnt = 0;
		// The processing code is read from the LMS message's processing code tag, not from
		// ctx.getLmsPcode().
		String pCode = ctx.getLMSMsg().getHexStr(LMSTag.LMSProcessingCode);
		int lRedeemTxCode = 0;
		int lRewardTxCode = 0;
		// A processing code missing from either map leaves that transaction code at 0 instead of
		// throwing.
		if (redeemTxCode.containsKey(pCode))
			lRedeemTxCode = Integer.parseInt((String) redeemTxCode.get(pCode));
		if (rewardTxCode.containsKey(pCode))
			lRewardTxCode = Integer.parseInt((String) rewardTxCode.get(pCode));

		AwardCouponList ttagFF42List = new AwardCouponList();
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();
		if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
			RedeemCoupon rp = null;
			// updateCnt is shared by all four loops and counts only the coupons added to the tag.
			// With getMaxBonus() 5, 3 valid redeem and 4 valid award coupons, only the first 2
			// awards are added and no RV coupon is.
			for (int i = 0; i < hostCouponRedeem.size() && updateCnt < LMSContext.getMaxBonus(); i++) {
				rp = hostCouponRedeem.get(i);
				// A redeem coupon counts when it has a positive quantity or a positive amount;
				// award coupons below need a positive quantity.
				if (rp.getQty() > 0 || rp.getAmt() > 0) {
					// The code is set on the coupon object taken from the context's list before
					// that object is added to the response list.
					rp.setTxCode(lRedeemTxCode);
					ttagFF42List.add(rp);
					updateCnt++;
				}
			}
		}
		if (hostCouponAward != null && !hostCouponAward.isEmpty()) {
			AwardCoupon ac = null;
			for (int i = 0; i < hostCouponAward.size() && updateCnt < LMSContext.getMaxBonus(); i++) {
				ac = hostCouponAward.get(i);
				if (ac.getQty() > 0) {
					ac.setTxCode(lRewardTxCode);
					ttagFF42List.add(ac);
					updateCnt++;
				}
			}
		}
		// RV_向host查詢的coupons
		RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
		RedeemCouponList hostRVCouponRedeem = (rvaco != null) ? rvaco.getCouponRedeem() : null;
		AwardCouponList hostRVCouponAward = (rvaco != null) ? rvaco.getCouponAward() : null;
		if (hostRVCouponRedeem != null && !hostRVCouponRedeem.isEmpty()) {
			RedeemCoupon rp = null;
			for (int i = 0; i < hostRVCouponRedeem.size() && updateCnt < LMSContext.getMaxBonus(); i++) {
				rp = hostRVCouponRedeem.get(i);
				if (rp.getQty() > 0 || rp.getAmt() > 0) {
					// RV coupons get the fixed codes 8207 and 8807, so they do not depend on the
					// processing code.
					rp.setTxCode(8207);
					ttagFF42List.add(rp);
					updateCnt++;
					logger.debug("RV rp:" + rp);
				}
			}
		}
		if (hostRVCouponAward != null && !hostRVCouponAward.isEmpty()) {
			AwardCoupon ac = null;
			for (int i = 0; i < hostRVCouponAward.size() && updateCnt < LMSContext.getMaxBonus(); i++) {
				ac = hostRVCouponAward.get(i);
				if (ac.getQty() > 0) {
					ac.setTxCode(8807);
					ttagFF42List.add(ac);
					updateCnt++;
					logger.debug("RV ac:" + ac);
				}
			}
		}
		if (ttagFF42List.size() > 0)
			ctx.getLMSMsg().addHexStr(LMSTag.HostCouponResponseArea, ttagFF42List.toTag());
	}

	public Properties getRedeemTxCode() {
		return redeemTxCode;
	}

	public void setRedeemTxCode(Properties redeemTxCode) {
		this.redeemTxCode = redeemTxCode;
	}

	public Properties getRewardTxCode() {
		return rewardTxCode;
	}

	public void setRewardTxCode(Properties rewardTxCode) {
		this.rewardTxCode = rewardTxCode;
	}

}
