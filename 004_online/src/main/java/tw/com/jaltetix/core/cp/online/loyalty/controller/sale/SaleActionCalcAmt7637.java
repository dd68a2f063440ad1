/*
 * Computes the amount to authorize for a 7637 sale after host and chip point redemptions. doAction
 * first runs the host step, but only when the context has a host mode. That step takes the
 * campaign output from callRedeemCampaign and checks the user's FF3C point quantities against the
 * campaign limit. It then splits them over the dated host balances into the context's host counter
 * redeem array. calcAmt must run after that step because it reads the host array, then subtracts
 * all redeemed amounts from the FF2B amount. Every rejection sets an rcode on the context before
 * throwing TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.BonusAmtRatio;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;

/**
 * <pre>
 * Title:  SaleActionCalcAmt7637
 * Description: 	計算 7637 交易的授權應付交易金額
 * 
 * </pre>
 * 
 */
public class SaleActionCalcAmt7637 extends AbstractSaleActionCalcAmt
{
	private static final Logger logger = Logger.getLogger(SaleActionCalcAmt7637.class);

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
	{
		/* 判斷是否進入對外 campaign 進行 host 點數折抵 */
		RedeemOutput redeemOutput = hostCounterRedeem7637(ctx);

		// The null check is needed because the host step returns null when there is no host mode;
		// insertPbnld is reached only for an approval of "Y".
		if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y"))
			insertPbnld(ctx, redeemOutput);

		calcAmt(ctx); /* calc */
	}

	/**
	 * Adds each chip and host list's sumAmt, then subtracts the total from FF2B. Example: FF2B
	 * worth 500, chip 100, host lists 50 and 30 give a redeemed amount of 180 and an auth amount
	 * of 320. If the redeemed amount were 600, auth would be -100, which sets 1210 and throws
	 * before the context amounts are stored.
	 */
	protected void calcAmt(LMSContext ctx) throws SQLException, TxException
	{
		BerTLV tlv = ctx.getLMSMsg();
		double chipRedeemAmt = 0;
		double lmsAmt = 0;
		double authAmt = 0;
		RedeemPointsArea chipCounRedeem = ctx.getChipCounterRedeem();

		if (chipCounRedeem != null)
			chipRedeemAmt = Calc.add(chipRedeemAmt, chipCounRedeem.sumAmt());

		RedeemPointList[] hostRedeemArr = ctx.getHostCounterRedeem();

		// Slots can be null because the host array is sized by LMSContext.getMaxPoint and only
		// bonus indexes that took part in redemption get a list.
		if (hostRedeemArr != null)
			for (int i = 0; i < hostRedeemArr.length; i++)
				if (hostRedeemArr[i] != null)
					chipRedeemAmt = Calc.add(chipRedeemAmt, hostRedeemArr[i].sumAmt());

		String amt = tlv.getHexStr(LMSTag.LoyaltyTransactionAmount); /* FF2B */
		lmsAmt = AmountUtil.amtValue(amt != null ? amt : "0");
		authAmt = Calc.sub(lmsAmt, chipRedeemAmt);

		if (authAmt < 0)
		{
			ctx.setRcode("1210");
			throw new TxException("authAmt < 0");
		}
		ctx.setRedeemAmt(chipRedeemAmt);
		ctx.setLmsAmt(lmsAmt);
		ctx.setAuthAmt(authAmt);
	}


	/* 呼叫 redeem campaign 計算 host 點數折抵 */
	protected RedeemOutput hostCounterRedeem7637(LMSContext ctx) throws TxException, SQLException
	{
		RedeemOutput redeemOutput = null;
		BerTLV tlv = ctx.getLMSMsg();
		String hostMode = ctx.getHostMode();
		String hostTxArea = tlv.getHexStr(LMSTag.HostPointsTransactionArea); /* FF3C */

		// With no host mode, an FF3C tag on its own is rejected with 1203. With neither present,
		// null is returned, so no host redeem takes place.
		if (hostMode == null)
		{
			if (hostTxArea != null) //防止消費tag只給一半
			{
				ctx.setRcode("1203");
				throw new TxException("hostMode == null && hostTxArea != null");
			}
			return redeemOutput;
		}
		// The campaign output picks the path: only an approval of "Y" leads to matching, and
		// anything else, null included, only logs.
		redeemOutput = callRedeemCampaign(ctx);
		/* 有 redeem 活動, 進行條件檢查 */
		if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y"))
			matchRedeemCampaign7637(ctx, redeemOutput);
		else
			noMatchRedeemCampaign7637(ctx, redeemOutput);

		return redeemOutput;
	}

	/**
	 * Parses the FF3C host points tag into Points, whose positions line up with hostBonusId and
	 * the host balance array.
	 */
	protected void matchRedeemCampaign7637(LMSContext ctx, RedeemOutput redeemOutput) throws TxException
	{
		BerTLV tlv = ctx.getLMSMsg();
		String hostTxArea = tlv.getHexStr(LMSTag.HostPointsTransactionArea); /* FF3C */
		Points hostCounRedeemTmp = new Points(hostTxArea);
		logger.debug("input FF3C:" + hostCounRedeemTmp.toTag());

		/* 判斷redeem活動的入網參數 ,並計量 redeem 折抵金額*/
		boolean finish = redeemCampaign7637(redeemOutput, ctx, hostCounRedeemTmp);
		/* redeem活動不成立處理 */
		if (!finish)
		{
			/* '1' -> keep; '2' -> reject; '3' -> clear host redeem; other -> undefined flag */
			int flag = 1;
			// The flag is read only when allocation did not finish. A flag of 1 keeps whatever
			// partial host redeem was built. A flag of 2 clears it and rejects with 1206, and 3
			// clears it and lets the sale go on. Any other value clears it and rejects with 1207.
			flag = Integer.parseInt(redeemOutput.getRedeemCampaignFlag());
			if (flag != 1)
			{
				if (flag == 2)
				{
					ctx.setHostCounterRedeem(null);
					ctx.setRcode("1206");
					throw new TxException("redeem not enough reject with flag=2");
				}
				if (flag != 3)
				{
					ctx.setHostCounterRedeem(null);
					ctx.setRcode("1207");
					throw new TxException("undefine flag with redeem flag");
				}
				ctx.setHostCounterRedeem(null);
			}
		}
	}


	/**
	 * Returns false without touching the host array when the approval is not "Y" or the campaign
	 * amount is 0 or less. The input check runs first, so an over-limit input throws before any
	 * balance is allocated.
	 */
	protected boolean redeemCampaign7637(RedeemOutput redeemOutput, LMSContext ctx, Points hostCounRedeemTmp) throws TxException
	{
		//計算活動折抵
		double redeemAmt = redeemOutput.getRedeemAmt();
		boolean finish = false;

		if (redeemOutput.getRedeemApproval().equals("Y") && redeemAmt > 0)
		{
			List<BonusAmtRatio> list = redeemOutput.getBonusAmtRatio();

			/* check input_tag amt with valid redeemAmt */
			checkInputAmtWithRedeemAmt(ctx, list, hostCounRedeemTmp, redeemAmt);

			finish = checkBalEnough(ctx, list, hostCounRedeemTmp, redeemAmt);
		}
		return finish;
	}

	/*check input is correct*/
	private void checkInputAmtWithRedeemAmt(LMSContext ctx, List<BonusAmtRatio> list, Points hostCounRedeemTmp, double redeemAmt) throws TxException
	{
		// Each campaign ratio must map to an entry of hostBonusId, or 1205 is thrown. It then sums
		// what the user's input quantities are worth and rejects with 1208 if that sum exceeds the
		// campaign redeem amount.
		double userRedeemAmt = 0;
		BonusAmtRatio bonusAmtRatio = null;
		String pointCouponId = null;
		String[] hostBonusId = ctx.getHostBonusId();

		for (int i = 0; i < list.size(); i++)
		{
			bonusAmtRatio = list.get(i);
			pointCouponId = bonusAmtRatio.getPointCouponId();
			// This index also selects the FF3C quantity and, in checkBalEnough, the balance list
			// for the same bonus.
			int index = ArraysUtil.find(hostBonusId, pointCouponId);

			if (index < 0)
			{
				ctx.setRcode("1205");
				StringBuffer strb = new StringBuffer();
				strb.append("undefine point pointCouponId=").append(pointCouponId).append(" at ");
				strb.append("hostBonusId:").append(Arrays.asList(hostBonusId));
				throw new TxException(strb.toString());
			}

			String type = bonusAmtRatio.getPointMultiplePercent();
			double pointN = bonusAmtRatio.getPointMultipleBasis();
			double pointM = bonusAmtRatio.getPointMultipleVal();
			double percent = bonusAmtRatio.getPointPercentVal();  /*POINT_PERCENT_VAL*/
			logger.debug("pointN:" + pointN + " pointM:" + pointM + " percent:" + percent);

			/* user input qty */
			double inputRedeemQty = hostCounRedeemTmp.getPoint(index);

			/*等於0只記錄警告*/
			if (inputRedeemQty == 0)
			{
				StringBuffer strb = new StringBuffer();
				strb.append("bonusid[").append(index).append("]=").append(pointCouponId).append(", but input at index:").append(index).append("is 0");
				logger.warn(strb.toString());
			}

			// M rule: the input is divided by N using integer division, and each whole block is
			// worth M. Example: input 250, N 100, M 10 gives base 2 and adds 20. Input 50, or a
			// zero input after the warning, gives base 0 and throws 1211. N must be at least 1, or
			// the integer division throws ArithmeticException.
			if (type.equals("M"))
			{

				//算出可減點數
				int base = (int) inputRedeemQty / (int) pointN;

				if (base > 0)
				{
					userRedeemAmt += base * pointM;
				}//超過N時 條件符合
				else
				{
					ctx.setRcode("1211");
					throw new TxException("input qty < pointN");
				}
			}
			else if (type.equals("P")) /*RATE*/
			{
				// P rule: the input times the percent, divided by 100 at 8 decimal places. For
				// example, 300 points at 5 adds 15.
				double tmp = Calc.mul(inputRedeemQty, percent);
				tmp = Calc.div(tmp, 100.0, 8);
				userRedeemAmt = Calc.add(userRedeemAmt, tmp);
			}
		}

		/*check flow*/
		if (userRedeemAmt > redeemAmt)
		{
			ctx.setRcode("1208");
			throw new TxException("input redeem amt > campaign redeem amt limit.");
		}
	}

	/*
	依輸入點數與餘額計算各點數的折抵 (M: N點折M元, P: 百分比), 並記錄至 hostCounterRedeem
	*/
	private boolean checkBalEnough(LMSContext ctx, List<BonusAmtRatio> list, Points hostCounRedeemTmp, double campaignRedeemAmt) throws TxException
	{
		// It stays true if no calc call runs for any ratio, such as when every capped quantity is
		// 0 or a balance list is empty.
		boolean isEnough = true; /*預設運算完成*/
		double redeemAmt = campaignRedeemAmt; /*折抵條件*/
		BonusAmtRatio bonusAmtRatio = null;
		String pointCouponId = null;
		PointDateList[] hostCounterBal = ctx.getHostCounterBal();

		/*hostbonusId顯示bonus id*/
		String[] hostBonusId = ctx.getHostBonusId();
		//建立集合來儲存 redeem point
		RedeemPointList[] hostCounterRedeem = new RedeemPointList[LMSContext.getMaxPoint()];
		// The array is stored on the context before filling, so entries added below are what
		// calcAmt later sums.
		ctx.setHostCounterRedeem(hostCounterRedeem);

		for (int i = 0; i < list.size(); i++)
		{
			bonusAmtRatio = list.get(i);
			pointCouponId = bonusAmtRatio.getPointCouponId();
			int index = ArraysUtil.find(hostBonusId, pointCouponId);

			if (index < 0)
			{
				ctx.setRcode("1205");
				throw new TxException("undefine point with pointCouponId=" + pointCouponId);
			}
			RedeemPoint redeemPoint = null;

			String type = bonusAmtRatio.getPointMultiplePercent();
			double pointN = bonusAmtRatio.getPointMultipleBasis();
			double pointM = bonusAmtRatio.getPointMultipleVal();  /*POINT_MULTILE_VAL*/
			double percent = bonusAmtRatio.getPointPercentVal();

			double sumBal = hostCounterBal[index].sum(); /*sum*/
			double remainRedeemBal = 0;
			double remainRedeemBalAmt = 0;
			double inputBal = hostCounRedeemTmp.getPoint(index); /*user input*/
			// The points used are capped by both the input and the total balance. For M they are
			// rounded down to whole blocks of N: min 250 with N 100 and M 10 gives 200 points
			// worth 20.
			double minBal = (inputBal <= sumBal) ? inputBal : sumBal;

			if (type.equals("M"))
			{
				//算出可減點數
				remainRedeemBal = (int) minBal / (int) pointN * pointN;
				//條件可折的點數可折抵金額
				remainRedeemBalAmt = (remainRedeemBal * pointM / pointN);

				//條件範圍內折抵金額多出條件折抵效益
				if (remainRedeemBalAmt > redeemAmt)
				{
					//重新計算為條件折抵點數
					remainRedeemBalAmt = (int) redeemAmt / (int) pointM * pointM;
					// The value is clamped to the campaign amount still left. With 15 left and M
					// 10, the amount becomes 10 and the points become 10/10*100 = 100.
					remainRedeemBal = (int) remainRedeemBalAmt / (int) pointM * pointN;
				}
			}
			else if (type.equals("P")) /*RATE*/
			{
				// P uses the whole capped quantity, for example 120 points at 5 percent is worth
				// 6.
				remainRedeemBal = minBal; /*minBal <= sumBal*/
				remainRedeemBalAmt = Calc.mul(remainRedeemBal, percent);
				remainRedeemBalAmt = Calc.div(remainRedeemBalAmt, 100.0, 8);
			}

			StringBuffer debug = new StringBuffer();
			debug.append(String.format("inputQty[%s]=%s sumBal[%s]=%s ", index, inputBal, index, sumBal));
			if (type.equals("M"))
				debug.append(String.format("[M]: ponitN=%s,pointM=%s,", pointN, pointM));
			else if (type.equals("P")) /*ratio*/
				debug.append(String.format("[P]: percent=%s,", percent));
			debug.append(String.format("redeemAmt=%s,remainRedeemBalAmt[%s]=%s,remainRedeemBal[%s]=%s,Bal[%s]Size=%s",
			                           redeemAmt, index, remainRedeemBalAmt, index, remainRedeemBal, index, hostCounterBal[index].size()));
			logger.debug(debug.toString());
			// Dated balance entries are taken in list order. The loop stops once the campaign
			// amount left reaches 0 or the entries run out, and redeemAmt carries over into the
			// next ratio.
			double bal = 0;

			//campaignDeduct 檢核折抵金額尚未還有剩餘 且 有可折抵點數
			for (int idx = 0; redeemAmt > 0 && idx < hostCounterBal[index].size(); idx++)
			{
				// Once the capped points are used up, the remaining iterations do nothing.
				if (remainRedeemBal > 0) /*剩下可折點數消化完後不再折抵此點數*/
				{
					bal = hostCounterBal[index].get(idx).getPoint();
					redeemPoint = new RedeemPoint();
					redeemPoint.setEdate(hostCounterBal[index].get(idx).getEdate()); //給edate
					//計算條件折抵
					if (type.equals("M"))
						isEnough = this.getRedeemRule().calcCampaignM(pointN, pointM, remainRedeemBal, remainRedeemBalAmt, bal, redeemPoint);
					else if (type.equals("P"))
						isEnough = this.getRedeemRule().calcCampaignP(percent, remainRedeemBal, remainRedeemBalAmt, bal, redeemPoint);

					// The list is created even when the computed RedeemPoint holds no points, so
					// it can stay empty.
					if (hostCounterRedeem[index] == null)
						hostCounterRedeem[index] = new RedeemPointList();

					//判斷有集結到redeem點數
					if (redeemPoint.getPoint() > 0)
					{
						hostCounterRedeem[index].add(redeemPoint);
						logger.debug(type + " hostCounterRedeem[" + index + "][" + idx + "]:" + redeemPoint);
						// The used points and amount come off the bonus's remaining quantity and
						// also off the shared campaign amount.
						remainRedeemBal = Calc.sub(remainRedeemBal, redeemPoint.getPoint());
						remainRedeemBalAmt = Calc.sub(remainRedeemBalAmt, redeemPoint.getAmt());
						redeemAmt = Calc.sub(redeemAmt, redeemPoint.getAmt()); /*條件折抵減少*/
						logger.debug("remainRedeemBalAmt:" + remainRedeemBalAmt + ",remainRedeemBal:" + remainRedeemBal);
					}
					// This ends only the balance loop for this bonus. isEnough is replaced by each
					// calc call, so the method returns the result of the last one.
					if (isEnough)
						break;
				}
			}
		}
		return isEnough;
	}

	/**
	 * Only logs, so the host array is left as it was.
	 */
	protected void noMatchRedeemCampaign7637(LMSContext ctx, RedeemOutput redeemOutput) throws TxException
	{
		logger.debug("no match redeem campaign 7637");
	}
}
