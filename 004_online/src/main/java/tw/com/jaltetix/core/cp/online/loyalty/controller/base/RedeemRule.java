/*
 * Computes how many points or coupon units to redeem and what amount they are worth, under two
 * schemes: a ratio where pointN points are worth pointM in amount (the M methods) and a percentage
 * of the points (the P methods). The core methods return a {quantity, amount} pair capped by both
 * the balance and the remaining amount limit, then trimmed to a configurable scale. The overloads
 * copy that pair into a RedeemPoint or RedeemCoupon and return a boolean coverage flag.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.util.Calc;

public class RedeemRule {
	private static final Logger logger = Logger.getLogger(RedeemRule.class);

	/**
	 * Scales are the decimal places kept when results are trimmed; P fields apply to the percent
	 * methods, M fields to the ratio methods, and 0 means truncating to a whole number with an int
	 * cast.
	 */
	private int qtyScaleP = 2;
	private int amtScaleP = 2;
	private int qtyScaleM = 2;
	private int amtScaleM = 2;

	// 外部呼叫有超過折抵上限之處理
	public boolean calcCampaignPointM(double pointN, double pointM,
			double remainRedeemQty, double remainRedeemAmt, double bal,
			RedeemPoint outputRedeemPoint) {
		// Balance converted to amount at pointN points per pointM; pointN must be nonzero, as
		// double division by zero gives Infinity or NaN instead of an exception.
		double balAmt = (bal / pointN) * pointM;
		// Finished when the balance covers either the remaining quantity or the remaining amount;
		// then the remaining values are passed through untrimmed, and only otherwise is the
		// capped, trimmed result from the core used.
		boolean isFinish = remainRedeemQty <= bal || remainRedeemAmt <= balAmt;
		if (isFinish) {
			outputRedeemPoint.setPoint(remainRedeemQty);
			outputRedeemPoint.setAmt(remainRedeemAmt);
		} else {
			double[] ret = calcCampaignM(pointN, pointM, remainRedeemQty,
					remainRedeemAmt, bal);
			outputRedeemPoint.setPoint(ret[0]);
			outputRedeemPoint.setAmt(ret[1]);
		}

		return isFinish;
	}

	public boolean calcCampaignPointM(double pointN, double pointM,
			double remainRedeemQty, double remainRedeemAmt, double bal,
			RedeemCoupon outputRedeemPoint) {
		// Same decision as the RedeemPoint overload, writing the quantity with setQty.
		double balAmt = (bal / pointN) * pointM;
		boolean isFinish = remainRedeemQty <= bal || remainRedeemAmt <= balAmt;
		if (isFinish) {
			outputRedeemPoint.setQty(remainRedeemQty);
			outputRedeemPoint.setAmt(remainRedeemAmt);
		} else {
			double[] ret = calcCampaignM(pointN, pointM, remainRedeemQty,
					remainRedeemAmt, bal);
			outputRedeemPoint.setQty(ret[0]);
			outputRedeemPoint.setAmt(ret[1]);
		}
		return isFinish;
	}

	public boolean calcCampaignM(double pointN, double pointM,
			double remainRedeemQty, double remainRedeemAmt, double bal,
			RedeemPoint outputRedeemPoint) {
		double balAmt = (bal / pointN) * pointM;
		// Unlike calcCampaignPointM this always takes the core's capped result; the return only
		// reports whether the whole balance, converted to amount, reaches the remaining amount
		// limit.
		double[] ret = calcCampaignM(pointN, pointM, remainRedeemQty,
				remainRedeemAmt, bal);

		outputRedeemPoint.setPoint(ret[0]);
		outputRedeemPoint.setAmt(ret[1]);

		if (remainRedeemAmt <= balAmt)
			return true;
		else
			return false;
	}

	public boolean calcCampaignM(double pointN, double pointM,
			double remainRedeemQty, double remainRedeemAmt, double bal,
			RedeemCoupon outputRedeemPoint) {
		double balAmt = (bal / pointN) * pointM;
		double[] ret = calcCampaignM(pointN, pointM, remainRedeemQty,
				remainRedeemAmt, bal);

		outputRedeemPoint.setQty(ret[0]);
		outputRedeemPoint.setAmt(ret[1]);

		if (remainRedeemAmt <= balAmt)
			return true;
		else
			return false;
	}

	// ret[0]=qty ret[1]=amt
	public double[] calcCampaignM(double pointN, double pointM,
			double remainRedeemQty, double remainRedeemLimitAmt, double bal) {
		double[] ret = new double[2];
		// Quantity is capped first by the smaller of balance and remaining quantity, then by the
		// amount limit. Example: pointN=100, pointM=10, remaining qty 500, limit 30, balance 400
		// give redeemBal 400 worth 40; since 30 <= 40 the result is qty 300, amt 30, while a limit
		// of 50 would give qty 400, amt 40.
		double redeemBal = (bal >= remainRedeemQty) ? remainRedeemQty : bal;
		double redeemBalAmt = (redeemBal / pointN) * pointM;
		logger.debug("remainRedeemLimitAmt:"+remainRedeemLimitAmt+" redeemBalAmt:"+redeemBalAmt);
		if (remainRedeemLimitAmt <= redeemBalAmt) {
			ret[0] = (remainRedeemLimitAmt / pointM) * pointN;
			ret[1] = remainRedeemLimitAmt;
		} else {
			ret[0] = redeemBal;
			ret[1] = redeemBalAmt;

		}

		// Trimming happens after the cap is chosen, so quantity and amount are trimmed separately
		// and may no longer match the N:M ratio exactly.
		if (qtyScaleM == 0)
			ret[0] = (int)ret[0];
		else
			ret[0] = Calc.roundDown(ret[0], qtyScaleM);
		if (amtScaleM == 0)
			ret[1] = (int)ret[1];
		else
			ret[1] = Calc.roundDown(ret[1], amtScaleM);

		StringBuffer debug = new StringBuffer();
		debug.append(String.format("[M]: ponitN=%s,pointM=%s,", pointN,
				pointM));
		debug.append(String.format("ret[0]:qty=%s ret[1]:amt=%s", ret[0],
				ret[1]));

		logger.debug(debug.toString());
		return ret;
	}

	// 轉換 =>點數
	public boolean calcCampaignP(double percent, double remainRedeemQty,
			double remainRedeemAmt, double bal, RedeemPoint outputRedeemPoint) {
		// Percent of the balance as an amount; percent must be nonzero, because the core divides
		// by it to derive the point count.
		double balAmt = bal * percent / 100.0;

		double[] ret = calcCampaignP(percent, remainRedeemQty, remainRedeemAmt,
				bal);
		outputRedeemPoint.setPoint(ret[0]);
		outputRedeemPoint.setAmt(ret[1]);
		if (remainRedeemAmt <= balAmt)
			return true;
		else
			return false;
	}

	// 轉換 =>折價卷
	public boolean calcCampaignP(double percent, double remainRedeemQty,
			double remainRedeemAmt, double bal,
			RedeemCoupon outputRedeemPoint) {
		double balAmt = bal * percent / 100.0;

		double[] ret = calcCampaignP(percent, remainRedeemQty, remainRedeemAmt,
				bal);
		outputRedeemPoint.setQty(ret[0]);
		outputRedeemPoint.setAmt(ret[1]);
		if (remainRedeemAmt <= balAmt)
			return true;
		else
			return false;
	}

	// ret[0]=point ret[1]=amt
	protected double[] calcCampaignP(double percent, double remainRedeemQty,
			double remainRedeemAmt, double bal) {
		double[] ret = new double[2];

		double balAmt = bal * percent / 100.0;

		// Example: percent 10 and balance 500 give balAmt 50; a remaining amount of 30 yields 300
		// points for 30, while 80 yields all 500 points for 50.
		if (remainRedeemAmt <= balAmt) {
			ret[0] = (remainRedeemAmt / percent) * 100.0;
			ret[1] = remainRedeemAmt;
		} else {
			ret[0] = bal;
			ret[1] = balAmt;
		}

		if (qtyScaleP == 0)
			ret[0] = (int)ret[0];
		else
			ret[0] = Calc.roundDown(ret[0], qtyScaleP);
		if (amtScaleP == 0)
			ret[1] = (int)ret[1];
		else
			ret[1] = Calc.roundDown(ret[1], amtScaleP);

		StringBuffer debug = new StringBuffer();
		debug.append(String.format("[P]: percent=%s,", percent));
		debug.append(String.format("ret[0]:qty=%s ret[1]:amt=%s", ret[0],
				ret[1]));
		return ret;
	}

	/**
	 * Only amtScaleM and qtyScaleP have accessors; the other two scales stay at their default of
	 * 2.
	 */
	public int getAmtScaleM() {
		return amtScaleM;
	}

	public void setAmtScaleM(int amtScaleM) {
		this.amtScaleM = amtScaleM;
	}

	public int getQtyScaleP() {
		return qtyScaleP;
	}

	public void setQtyScaleP(int qtyScaleP) {
		this.qtyScaleP = qtyScaleP;
	}
}
