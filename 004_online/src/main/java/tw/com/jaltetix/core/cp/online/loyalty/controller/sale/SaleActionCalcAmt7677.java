/*
 * Prices a sale that redeems host coupons through a redeem campaign and then computes the
 * authorised amount. hostCouponRedeem7677 validates the host coupon area and asks the campaign
 * step for a result. On approval, redeemCampaign7677 compares the card's coupon balance rows with
 * the requested quantity and turns them into a host coupon list stored on the context. The flag
 * from the campaign result decides whether a balance shortfall is passed or rejected. doAction
 * then records the campaign result if it was approved, and calcAmt subtracts the summed chip and
 * host coupon amounts from the loyalty transaction amount.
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
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF3D;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.Calc;

/**
 * LMS實際取消扣抵金額=LMS交易金額-優惠/預付-hostCouponRedeem(TBPBBAL)
 *
 */
public class SaleActionCalcAmt7677 extends AbstractSaleActionCalcAmt {
	
	/** logger */
	private static final Logger logger = Logger.getLogger(SaleActionCalcAmt7677.class);

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		RedeemOutput redeemOutput = hostCouponRedeem7677(ctx);
		
		if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y")) {
			insertPbnld(ctx, redeemOutput);
		}
		
		// Runs after the redeem step, so the host list it sums is the one redeemCampaign7677
		// built, or null if flag 3 cleared it.
		calcAmt(ctx);
	}

	protected void calcAmt(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		double redeemAmt = 0;
		double lmsAmt = 0;
		double authAmt = 0;
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		
		// Both lists add to one total. For example, chip 20 plus host 30 gives 50, and a
		// transaction amount of 100 then authorises 50.
		if (chipCouponRedeem != null) {
			redeemAmt = Calc.add(redeemAmt, chipCouponRedeem.sumAmt());
		}
		if (hostCouponRedeem != null) {
			redeemAmt = Calc.add(redeemAmt, hostCouponRedeem.sumAmt());
		}
		

		String amt = tlv.getHexStr(LMSTag.LoyaltyTransactionAmount);
		amt = amt == null ? "0" : amt;
		lmsAmt = AmountUtil.amtValue(amt);
		authAmt = Calc.sub(lmsAmt, redeemAmt);
		
		// A negative result rejects the sale with rcode 1210, before any amount is written to the
		// context.
		if (authAmt < 0) {
			ctx.setRcode("1210");
			throw new TxException("authAmt < 0");
		}
		ctx.setRedeemAmt(redeemAmt);
		ctx.setLmsAmt(lmsAmt);
		ctx.setAuthAmt(authAmt);
		
	}	
	
	protected RedeemOutput hostCouponRedeem7677(LMSContext ctx) throws SQLException, TxException {
		RedeemOutput redeemOutput = null;
		String hostMode = ctx.getHostMode();
		BerTLV tlv = ctx.getLMSMsg();
		String hostCouponTxArea = tlv.getHexStr(LMSTag.HostCouponTransactionArea);
		
		// A host coupon area without a host mode is rejected with rcode 1203. Without an area, no
		// campaign is called and null is returned, so doAction skips insertPbnld.
		if (hostMode == null) {
			if (hostCouponTxArea != null) {
				ctx.setRcode("1203");
				throw new TxException("hostMode == null && hostCouponTxArea != null");
			}
		} 
		else if (hostCouponTxArea != null) {
			// The result is returned whatever its approval, and doAction only records it when
			// approval is "Y".
			redeemOutput = callRedeemCampaign(ctx);
			if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y")) {
				matchRedeemCampaign7677(ctx, redeemOutput);
			}
			else {
				noMatchRedeemCampaign7677(ctx, redeemOutput);
			}
		}
		return redeemOutput;

	}
	
	/**
	 * B7677
	 * <br>List<BonusAmtRatio>
	 * <br>[M]: basedNumber可以多次扣完
	 * <br>basedNAmt=basedNumber*basedOutput
	 * <br>basedNAmt < amt, 則金額設為該basedNAmt
	 * <br>TBPBBAL欄位BONUS_BAL
	 * @param ctx ctx
	 * @param redeemOutput redeemOutput
	 * @throws TxException 
	 * @throws SQLException 
	 */
	protected void matchRedeemCampaign7677(LMSContext ctx, RedeemOutput redeemOutput) throws TxException, SQLException {
		String hostMode = ctx.getHostMode();
		BerTLV tlv = ctx.getLMSMsg();
		String hostCouponTxArea = tlv.getHexStr(LMSTag.HostCouponTransactionArea);
		TagFF3D hostCouponRedeemTmp = new TagFF3D(hostCouponTxArea);
		
		// Loads the card's balance rows for this host mode and coupon id. Their quantities are
		// summed and used up in order by redeemCampaign7677.
		BonusBalInfo[] bonusBalInfo = BalanceDbUtil.getHostCouponBal(hostMode, ctx.getCardInfo(), hostCouponRedeemTmp.getId(), ctx.getConnection());
		
		boolean finish = redeemCampaign7677(redeemOutput, ctx, hostCouponRedeemTmp, bonusBalInfo);
		
		// Runs only when the balance could not cover the requested quantity. Flag 1 keeps the
		// partial list, flag 3 clears it and goes on, and flag 2 or any other value clears it and
		// rejects the sale (rcode 1206 or 1207).
		if (!finish) {
			//優惠卷/券流程沒有此問題, 目前也沒有暫時確認之機制與更新回確認
			int flag = 1;
			// A non-numeric flag makes Integer.parseInt throw NumberFormatException.
			flag = Integer.parseInt(redeemOutput.getRedeemCampaignFlag());
			if (flag == 1) {
				/** 放行 */
			}
			else if (flag == 2) {
				ctx.setHostCouponRedeem(null);
				ctx.setRcode("1206");
				throw new TxException("redeem not enough reject with flag=2");
			}
			else if (flag == 3) {
				/** 放行 */			
				ctx.setHostCouponRedeem(null);
			}
			else {
				ctx.setHostCouponRedeem(null);
				ctx.setRcode("1207");
				throw new TxException("undefine flag with redeem flag");
			}
		}

	}

	/**
	 * redeem 7677
	 * <br>return: false不足, true足夠
	 * <br>TBPBBAL欄位BONUS_BAL
	 * @param redeemOutput redeemOutput
	 * @param ctx ctx
	 * @param hostCouponRedeemTmp hostCouponRedeemTmp
	 * @param bonusBalInfo bonusBalInfo
	 * @return boolean
	 * @throws TxException 
	 */
	protected boolean redeemCampaign7677(RedeemOutput redeemOutput, LMSContext ctx, TagFF3D hostCouponRedeemTmp, BonusBalInfo[] bonusBalInfo) throws TxException {
		String inputId = hostCouponRedeemTmp.getId();
		double inputQty = hostCouponRedeemTmp.getQty();
		logger.debug(String.format("inputId=%s", inputId));
		double balQty = 0;
		// A null balance array leaves balQty at 0, so any positive input quantity counts as a
		// shortfall.
		if (bonusBalInfo != null) {
			for (int i = 0; i < bonusBalInfo.length; i++) {
				balQty = balQty + bonusBalInfo[i].getQty();
			}
		}
		
		boolean finish = true;

		double redeemAmt = redeemOutput.getRedeemAmt();

		if (redeemOutput.getRedeemApproval().equals("Y") && redeemAmt >= 0) {
			// The new list is set on the context before matching. If no campaign entry has the
			// input id, the context ends up with an empty list and the method returns true.
			RedeemCouponList hostCouponRedeem = new RedeemCouponList();
			ctx.setHostCouponRedeem(hostCouponRedeem);
			List<BonusAmtRatio> list = redeemOutput.getBonusAmtRatio();
			BonusAmtRatio bonusAmtRatio = null;
			String pointCouponId = null;
			RedeemCoupon redeemCoupon = null;
			logger.debug("list.size():" + list.size());
			for (int i = 0; i < list.size(); i++) {
				bonusAmtRatio = list.get(i);
				pointCouponId = bonusAmtRatio.getPointCouponId();

				// Only campaign entries for the coupon id sent in the message are priced.
				if (!pointCouponId.equals(inputId)) {
					logger.debug("skip id = " + pointCouponId);
					continue;
				}
				
				//P: 
				//redeemAmt=22,percent=0.05,inputQting=20
				//redeemAmt=22,BalQty=4 10
				//return false
				
				//M: pointN=10, pointM=1,
				//redeemAmt=22,amt=2(即為Y),BalQty=4 10
				//return true
				String type = bonusAmtRatio.getPointMultiplePercent();
				double pointN = bonusAmtRatio.getPointMultipleBasis();
				double pointM = bonusAmtRatio.getPointMultipleVal();
				double percent = bonusAmtRatio.getPointPercentVal();
				double bal = 0;
				double inputQtyCalcAmt = 0;
				
				if (type.equals("M")) {
					if (pointM > 0 && pointN > 0) {
						// The cast binds to each operand before the division, so this is integer
						// division. With inputQty 22 and pointN 10, base is 2, and with pointM 1
						// the amount is 2. Below pointN the sale is rejected with rcode 1211.
						int base = (int) inputQty / (int) pointN;
						if (base > 0) {
							inputQtyCalcAmt  = base * pointM;
						}
						else {
							ctx.setRcode("1211");
							throw new TxException("input qty < pointN");
						}
					}
				}
				else if (type.equals("P")) {
					if (percent > 0) {
						// Percent is on a 0–100 scale. For example, 20 units at 5 gives 20*5/100 =
						// 1.
						inputQtyCalcAmt  = Calc.mul(inputQty, percent);
						inputQtyCalcAmt  = Calc.div(inputQtyCalcAmt, 100D, 8);
					}
				}
				
				StringBuffer debug = new StringBuffer();
				if (type.equals("M")) {
					debug.append(String.format("[M]: ponitN=%s,pointM=%s,", pointN, pointM));
				}
				else if (type.equals("P")) {
					debug.append(String.format("[P]: percent=%s,", percent));
				}
				debug.append(String.format("redeemAmt=%s,inputQtyCalcAmt=%s,inputQty=%s,balQty=%s,BalSize=%s", redeemAmt, inputQtyCalcAmt, inputQty, balQty, bonusBalInfo !=null?bonusBalInfo.length:0));			
				logger.debug(debug.toString());
				
				// The campaign's redeem amount is a ceiling. A requested amount above it rejects
				// the sale with rcode 1208.
				if (redeemAmt < inputQtyCalcAmt) {
					ctx.setRcode("1208");
					throw new TxException("input qty amt > campaign redeem amt limit.");
				}
				
				//扣完金額有扣點則為false
				if (inputQty > balQty) {
					// The quantity is capped at the balance so the rows built below match real
					// balance rows. For example, a request of 22 against rows 4 and 10 becomes 14.
					finish = false;
					
					//不足, 避免calc amt 發生錯亂對應TBPBBAL
					inputQty = balQty;
				}
				
				// Walks the balance rows in order, taking from each as much as is still needed.
				// Rows with no positive quantity are skipped.
				for (int j = 0; bonusBalInfo != null && j < bonusBalInfo.length; j++) {
					if (inputQty <= 0) {
						break;
					}
					bal = bonusBalInfo[j].getQty();
					if (bal <= 0) {
						continue;
					}
					redeemCoupon = new RedeemCoupon();
					redeemCoupon.setId(pointCouponId);
					redeemCoupon.setStartDate(bonusBalInfo[j].getStartDate());
					redeemCoupon.setEndDate(bonusBalInfo[j].getEndDate());
					
					// Each row is priced on its own. In the M example, the row of 4 gives 4/10*1 =
					// 0 and the row of 10 gives 1, so the total is 1, not the 2 checked above.
					double redeemQty = bal > inputQty ? inputQty : bal;
					if (type.equalsIgnoreCase("M")) {
						redeemCoupon.setQty(redeemQty);
						if (pointN > 0 && pointM > 0) {
							//suppose
							//pointN=10
							//pointM=1
							//inputQty=22
							//mod=2
							redeemCoupon.setAmt((int) redeemCoupon.getQty() / (int) pointN * pointM);
						}
					} else if (type.equalsIgnoreCase("P")) {
						//P直接從bonus_bal算
						if (percent > 0) {
							double tmp = Calc.mul(redeemQty, percent);
							tmp = Calc.div(tmp, 100D, 8);
							redeemCoupon.setAmt(tmp);
						}
						// For P, the quantity is truncated to a whole number after the amount has
						// been computed from the untruncated value.
						redeemCoupon.setQty((int) redeemQty);
					}
					// Rows whose quantity is zero after truncation are not added, but their amount
					// is still subtracted below.
					if (redeemCoupon.getQty() > 0) {
						hostCouponRedeem.add(redeemCoupon);
					}

					// These running totals stop the loop once the request is used up, and they
					// track how much of the campaign limit is left.
					inputQty = Calc.sub(inputQty, redeemCoupon.getQty());
					redeemAmt = Calc.sub(redeemAmt, redeemCoupon.getAmt());
					logger.debug("redeemAmt:" + redeemAmt);
					logger.debug(type + " hostCouponRedeem:" + redeemCoupon);
				}
			}
		}
		
		return finish;
	}

	/**
	 * B7677
	 * <br>未符合兌換活動, 不卡控
	 * @param ctx ctx
	 * @param redeemOutput redeemOutput
	 */
	protected void noMatchRedeemCampaign7677(LMSContext ctx, RedeemOutput redeemOutput) throws TxException {
		// Performs no check, so a rejected or missing campaign result lets the sale go on without
		// a host coupon list.
		logger.debug("no match redeem campaign 7677");
	}

}
