/*
 * Computes the discount and the authorised amount for a sale that redeems chip or host coupons.
 * doAction first validates the host coupon area and loads host coupons into the context. It then
 * calls calcAmt, which takes each list's discount percent from the bonus record of the list's
 * first coupon and stores the amount on every coupon. It subtracts one coupon's amount from the
 * loyalty transaction amount and writes the redeem, LMS and authorised amounts back to the
 * context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF3D;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.util.Calc;

/**
 * LMS實際取消扣抵金額=LMS交易金額-優惠
 *
 */
public class SaleActionCalcAmt7667 extends AbstractSaleActionCalcAmt {
	
	/** logger */
	private static final Logger logger = Logger.getLogger(SaleActionCalcAmt7667.class);

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		// This must run before calcAmt, because it is the step that fills the context's host
		// coupon list that calcAmt reads.
		RedeemOutput redeemOutput = hostCouponRedeem7667(ctx);
		
		if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y")) {
			insertPbnld(ctx, redeemOutput);
		}
		
		calcAmt(ctx);
	}


	protected void calcAmt(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		double redeemAmt = 0;
		double lmsAmt = 0;
		double authAmt = 0;
		
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		
		TbBonusInfo bonusInfoC = null;
		// Only the first coupon's id is used to look up the bonus record, so one discount percent
		// applies to every coupon in the list.
		if (chipCouponRedeem != null && chipCouponRedeem.get(0) != null) {
			bonusInfoC = LmsDbUtil.getBonus(chipCouponRedeem.get(0).getId(), ctx.getConnection());
		}
		
		TbBonusInfo bonusInfoH = null;
		if (hostCouponRedeem != null && hostCouponRedeem.get(0) != null) {
			bonusInfoH = LmsDbUtil.getBonus(hostCouponRedeem.get(0).getId(), ctx.getConnection());
		}
		
		
		double amt = 0;
		String tempAmt = "0";
		tempAmt = tlv.getHexStr(LMSTag.LoyaltyTransactionAmount);
		// A missing amount tag is treated as "0", so all coupon amounts and the redeem amount come
		// out as zero.
		tempAmt = tempAmt == null ? "0" : tempAmt;
		amt = AmountUtil.amtValue(tempAmt);
		
		
		RedeemCoupon rCoupon = null;
		
		if (bonusInfoC != null && chipCouponRedeem != null) {
			for (int i = 0; i < chipCouponRedeem.size(); i++) {
				rCoupon = chipCouponRedeem.get(i);
				// The discount percent is reduced to its int value before multiplying. For
				// example, amount 200 at 10 percent gives 200*10 = 2000, and 2000/100 = 20.
				double tmp = Calc.mul(amt,  bonusInfoC.getDiscountPercent().intValue());
				tmp = Calc.div(tmp, 100D, 8);
				rCoupon.setAmt(tmp);
				logger.debug("chip coupon redeem " + i + ":" + rCoupon);
			}
			redeemAmt = chipCouponRedeem.get(0).getAmt();
		}
		
		if (bonusInfoH != null && hostCouponRedeem != null) {
			for (int i = 0; i < hostCouponRedeem.size(); i++) {
				rCoupon = hostCouponRedeem.get(i);
				double tmp = Calc.mul(amt,  bonusInfoH.getDiscountPercent().intValue());
				tmp = Calc.div(tmp, 100D, 8);
				rCoupon.setAmt(tmp);
				logger.debug("host coupon redeem " + i + ":" + rCoupon);
			}
			// When both lists are present, the host list's first amount replaces the chip value,
			// so only one coupon amount is subtracted.
			redeemAmt = hostCouponRedeem.get(0).getAmt();			
		}
		
		
		tempAmt = tlv.getHexStr(LMSTag.LoyaltyTransactionAmount);
		tempAmt = tempAmt == null ? "0" : tempAmt;
		lmsAmt = AmountUtil.amtValue(tempAmt);
		
		// Continuing the example, 200 - 20 = 180 is the authorised amount.
		authAmt = Calc.sub(lmsAmt, redeemAmt);
		
		// A discount larger than the transaction amount rejects the sale with rcode 1210, and none
		// of the context amounts are set.
		if (authAmt < 0) {
			ctx.setRcode("1210");
			throw new TxException("authAmt < 0");
		}
		ctx.setRedeemAmt(redeemAmt);
		ctx.setLmsAmt(lmsAmt);
		ctx.setAuthAmt(authAmt);
		
		
	}


	protected RedeemOutput hostCouponRedeem7667(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		String hostMode = ctx.getHostMode();
		String hostCouponTxArea = tlv.getHexStr(LMSTag.HostCouponTransactionArea);
		
		// A host coupon area sent without a host mode is rejected with rcode 1203. With neither
		// present, nothing is loaded.
		if (hostMode == null && hostCouponTxArea != null) {
			ctx.setRcode("1203");
			throw new TxException("hostMode == null && hostCouponTxArea != null");
		}
		else if (hostMode != null && hostCouponTxArea != null) {
			TagFF3D hostCouponRedeemTmp = new TagFF3D(hostCouponTxArea);
			LmsDbUtil.fillHostCouponRedeem(ctx, hostCouponRedeemTmp);
		}

		return null;
	}
	
}
