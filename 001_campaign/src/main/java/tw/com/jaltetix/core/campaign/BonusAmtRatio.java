package tw.com.jaltetix.core.campaign;

/**
 * How one bonus of a redeem rule converts to an amount (TB_REDEEM_PROG_RULE_CON): mode "M"
 * (multiple: pointMultipleVal points per pointMultipleBasis) or "P" (percent: pointPercentVal),
 * and the order in which the bonuses are used.
 */
public class BonusAmtRatio {

	private String pointCouponId;
	private String pointMultiplePercent;
	private String pointRedeemPriority;
	private double pointMultipleVal;
	private double pointMultipleBasis;
	private double pointPercentVal;

	public String getPointCouponId() {
		return pointCouponId;
	}
	public void setPointCouponId(String pointCouponId) {
		this.pointCouponId = pointCouponId;
	}
	public String getPointMultiplePercent() {
		return pointMultiplePercent;
	}
	public void setPointMultiplePercent(String pointMultiplePercent) {
		this.pointMultiplePercent = pointMultiplePercent;
	}
	public String getPointRedeemPriority() {
		return pointRedeemPriority;
	}
	public void setPointRedeemPriority(String pointRedeemPriority) {
		this.pointRedeemPriority = pointRedeemPriority;
	}
	public double getPointMultipleVal() {
		return pointMultipleVal;
	}
	public void setPointMultipleVal(double pointMultipleVal) {
		this.pointMultipleVal = pointMultipleVal;
	}
	public double getPointMultipleBasis() {
		return pointMultipleBasis;
	}
	public void setPointMultipleBasis(double pointMultipleBasis) {
		this.pointMultipleBasis = pointMultipleBasis;
	}
	public double getPointPercentVal() {
		return pointPercentVal;
	}
	public void setPointPercentVal(double pointPercentVal) {
		this.pointPercentVal = pointPercentVal;
	}
}
