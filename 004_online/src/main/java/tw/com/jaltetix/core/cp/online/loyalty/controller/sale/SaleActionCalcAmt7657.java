/*
 * Computes the amount to authorize for a 7657 sale after coupon redemptions. When the context has
 * a host mode and the campaign output approves, each campaign coupon id's balances are read
 * through BalanceDbUtil. They are spread over the remaining campaign amount into a
 * RedeemCouponList stored on the context. Unlike the point sale, there is no user quantity tag, so
 * allocation is driven only by stored balances. calcAmt then subtracts the chip and host coupon
 * amounts from FF2B.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.BonusAmtRatio;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.Calc;

/**
 * <pre>
 * Title:  SaleActionCalcAmt7657
 * Description: 計算 7657 交易以優惠券折抵後的授權應付交易金額
 * 
 * </pre>
 * 
 */
public class SaleActionCalcAmt7657 extends AbstractSaleActionCalcAmt {
	private static final Logger logger = Logger.getLogger(SaleActionCalcAmt7657.class);

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		RedeemOutput redeemOutput = hostCouponRedeem7657(ctx);
		// insertPbnld is called only for an approved output; null means no host mode.
		if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y"))
			insertPbnld(ctx, redeemOutput);
		
		calcAmt(ctx); /* calc */
	}

	/**
	 * The redeemed amount is the sum of coupon amounts (sumAmt) on the chip and host lists. A
	 * negative result is rejected with 1210. A missing FF2B counts as 0.
	 */
	protected void calcAmt(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		double redeemAmt = 0;
		double lmsAmt = 0;
		double authAmt = 0;
		if (chipCouponRedeem != null)
			redeemAmt = Calc.add(redeemAmt, chipCouponRedeem.sumAmt());
		if (hostCouponRedeem != null)
			redeemAmt = Calc.add(redeemAmt, hostCouponRedeem.sumAmt());
		String amt = tlv.getHexStr(LMSTag.LoyaltyTransactionAmount); /* FF2B */
		lmsAmt = AmountUtil.amtValue(amt != null ? amt : "0");
		// Example: FF2B worth 300, chip coupons 50, host coupons 80 give 130 redeemed and 170 to
		// authorize.
		authAmt = Calc.sub(lmsAmt, redeemAmt);
		if (authAmt < 0) {
			ctx.setRcode("1210");
			throw new TxException("authAmt < 0");
		}
		ctx.setRedeemAmt(redeemAmt);
		ctx.setLmsAmt(lmsAmt);
		ctx.setAuthAmt(authAmt);
	}

	/**
	 * Unlike the point sale, an FF3C tag without a host mode is not checked here.
	 */
	protected RedeemOutput hostCouponRedeem7657(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getHostMode() == null)
			return null;

		RedeemOutput redeemOutput = callRedeemCampaign(ctx);

		if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y"))
			matchRedeemCampaign7657(ctx, redeemOutput);
		else
			noMatchRedeemCampaign7657(ctx, redeemOutput);

		return redeemOutput;
	}

	protected void matchRedeemCampaign7657(LMSContext ctx, RedeemOutput redeemOutput) throws TxException, SQLException {

		boolean finish = redeemCampaign7657(redeemOutput, ctx);

		if (!finish) {
			int flag = 1;
			// The same flag codes apply: 1 keeps a partial list, 2 clears it and throws 1206, 3
			// clears it, and any other value clears it and throws 1207.
			flag = Integer.parseInt(redeemOutput.getRedeemCampaignFlag());
			if (flag != 1) {
				if (flag == 2) {
					ctx.setHostCouponRedeem(null);
					ctx.setRcode("1206");
					throw new TxException("redeem not enough reject with flag=2");
				} else if (flag == 3)
					ctx.setHostCouponRedeem(null);
				else {
					ctx.setHostCouponRedeem(null);
					ctx.setRcode("1207");
					throw new TxException("undefine flag with redeem flag");
				}
			}
		}
	}

	protected boolean redeemCampaign7657(RedeemOutput redeemOutput, LMSContext ctx) throws SQLException {

		// An empty list is stored on the context before any check, so it replaces any earlier host
		// list even when nothing is allocated.
		RedeemCouponList hostCouponRedeem = new RedeemCouponList();
		ctx.setHostCouponRedeem(hostCouponRedeem);

		double redeemAmt = redeemOutput.getRedeemAmt();

		boolean finish = false;

		if (redeemOutput.getRedeemApproval().equals("Y") && redeemAmt > 0) {
			List<BonusAmtRatio> list = redeemOutput.getBonusAmtRatio();

			BonusAmtRatio bonusAmtRatio = null;
			String pointCouponId = null;
			BonusBalInfo[] bonusBalInfo = null;
			RedeemCoupon redeemCoupon = null;
			for (int i = 0; i < list.size(); i++) {
				bonusAmtRatio = list.get(i);

				pointCouponId = bonusAmtRatio.getPointCouponId();
				// A coupon id whose balance lookup returns null is skipped.
				bonusBalInfo = BalanceDbUtil.getHostCouponBal(ctx.getHostMode(), ctx.getCardInfo(), pointCouponId, ctx.getConnection());

				if (bonusBalInfo == null)
					continue;

				String type = bonusAmtRatio.getPointMultiplePercent();
				double pointN = bonusAmtRatio.getPointMultipleBasis();
				double pointM = bonusAmtRatio.getPointMultipleVal();
				double percent = bonusAmtRatio.getPointPercentVal();

				double bal = 0;
				double sumBal = 0;
				for (int j = 0; j < bonusBalInfo.length; j++)
					sumBal = Calc.add(sumBal, bonusBalInfo[j].getQty());

				// Used only in the debug line. Under M, a total of 7 with N 2 and M 50 gives 7/2 =
				// 3 blocks, worth 150.
				double sumBalAmt = 0;
				if (type.equals("M"))
					sumBalAmt = ((int) sumBal / (int) pointN) * pointM;
				else if (type.equals("P")) /*RATE*/
				{
					sumBalAmt = Calc.mul(sumBal, percent);
					sumBalAmt = Calc.div(sumBalAmt, 100.0, 8);
				}

				StringBuffer debug = new StringBuffer();
				if (type.equals("M")) /*mutiple*/
				{
					debug.append(String.format("[M]: ponitN=%s,pointM=%s,", pointN, pointM));
				} else if (type.equals("P")) /*ratio*/
				{
					debug.append(String.format("[P]: percent=%s,", percent));
				}
				debug.append(String.format("redeemAmt=%s,sumBalAmt=%s,sumBal=%s,BalSize=%s", redeemAmt, sumBalAmt, sumBal, bonusBalInfo.length));
				logger.debug(debug.toString());

				/*campaignDeduct*/
				for (int idx = 0; (redeemAmt > 0) && (idx < bonusBalInfo.length); idx++) {
					// redeemAmt is shared across all coupon ids, and sumBal is passed on as the
					// quantity still left for this id.
					bal = bonusBalInfo[idx].getQty();

					/*skip bal <= 0*/
					if (bal <= 0)
						continue;

					// Each row that is used becomes its own RedeemCoupon, carrying that row's
					// start and end dates.
					redeemCoupon = new RedeemCoupon();
					redeemCoupon.setId(pointCouponId);
					redeemCoupon.setStartDate(bonusBalInfo[idx].getStartDate());
					redeemCoupon.setEndDate(bonusBalInfo[idx].getEndDate());

					if (type.equals("M"))
						finish = this.getRedeemRule().calcCampaignM(pointN, pointM, sumBal, redeemAmt, bal, redeemCoupon);
					else if (type.equals("P"))
						finish = this.getRedeemRule().calcCampaignP(percent, sumBal, redeemAmt, bal, redeemCoupon);

					/* check qty != 0 and add */
					if (redeemCoupon.getQty() > 0) {
						// Only positive quantities are kept, and their amount comes off the
						// campaign amount left.
						hostCouponRedeem.add(redeemCoupon);
						logger.debug(type + " hostCouponRedeem:" + redeemCoupon);
						redeemAmt = Calc.sub(redeemAmt, redeemCoupon.getAmt());
						sumBal = Calc.sub(sumBal, redeemCoupon.getQty());
						sumBalAmt = Calc.sub(sumBalAmt, redeemCoupon.getAmt());
						logger.debug("redeemAmt:" + redeemAmt);
					}

					// This breaks only the row loop; the next coupon id still runs, and finish
					// holds the last calc result.
					if (finish)
						break;
				}
			}
		}
		logger.debug("finish:" + finish);
		return finish;
	}

	/**
	 * Only logs, leaving any host coupon list unchanged.
	 */
	protected void noMatchRedeemCampaign7657(LMSContext ctx, RedeemOutput redeemOutput) throws TxException {
		logger.debug("no match redeem campaign 7657");
	}
}
