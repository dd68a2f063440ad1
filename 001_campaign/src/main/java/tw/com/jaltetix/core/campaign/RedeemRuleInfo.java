/*
 * Mutable holder for one redemption rule's parameters: multiple and percentage settings with their
 * caps, minimum and maximum redeemable values, calculation unit, carry flag, priority, product
 * range, owning campaign and rule codes, a validity flag and a redeem amount. Each field is only
 * stored and returned. Nothing here derives redeemAmt from the other values or checks them against
 * each other.
 */
package tw.com.jaltetix.core.campaign;

/**
 * 兌換規則內容
 * 
 *
 */
public class RedeemRuleInfo {

	private double amtMultipleBasis;
	private double amtMultipleVal;
	/**
	 * Unlike the other amount settings this one is text, while amtPercentVal and maxAmtPercent are
	 * doubles; no conversion links them.
	 */
	private String amtMultiplePercent;
	private String calUnit;
	private String carryFlag;
	/**
	 * Nothing enforces minAllowRedeemVal <= maxAllowRedeemVal; both start at 0.0 when unset.
	 */
	private double maxAllowRedeemVal;
	private double maxAmtMultiple;
	private double maxAmtPercent;
	private double minAllowRedeemVal;
	/**
	 * Priority is a String, so ordering rules by it compares text: "10" sorts before "9" unless
	 * the values are parsed first.
	 */
	private String priority;
	private String productRange;
	private String progId;
	private String ruleId;
	/**
	 * Defaults to false, so a rule built without a call to setValidFlag(true) reads as not valid.
	 */
	private boolean validFlag;
	private double redeemAmt;
	private double amtPercentVal;
	

	public double getAmtMultipleBasis() {
		return amtMultipleBasis;
	}
	public void setAmtMultipleBasis(double amtMultipleBasis) {
		this.amtMultipleBasis = amtMultipleBasis;
	}
	public String getAmtMultiplePercent() {
		return amtMultiplePercent;
	}
	public void setAmtMultiplePercent(String amtMultiplePercent) {
		this.amtMultiplePercent = amtMultiplePercent;
	}
	public double getAmtMultipleVal() {
		return amtMultipleVal;
	}
	public void setAmtMultipleVal(double amtMultipleVal) {
		this.amtMultipleVal = amtMultipleVal;
	}
	public double getAmtPercentVal() {
		return amtPercentVal;
	}
	public void setAmtPercentVal(double amtPercentVal) {
		this.amtPercentVal = amtPercentVal;
	}
	public String getCalUnit() {
		return calUnit;
	}
	public void setCalUnit(String calUnit) {
		this.calUnit = calUnit;
	}
	public String getCarryFlag() {
		return carryFlag;
	}
	public void setCarryFlag(String carryFlag) {
		this.carryFlag = carryFlag;
	}
	public double getMaxAllowRedeemVal() {
		return maxAllowRedeemVal;
	}
	public void setMaxAllowRedeemVal(double maxAllowRedeemVal) {
		this.maxAllowRedeemVal = maxAllowRedeemVal;
	}
	public double getMaxAmtMultiple() {
		return maxAmtMultiple;
	}
	public void setMaxAmtMultiple(double maxAmtMultiple) {
		this.maxAmtMultiple = maxAmtMultiple;
	}
	public double getMaxAmtPercent() {
		return maxAmtPercent;
	}
	public void setMaxAmtPercent(double maxAmtPercent) {
		this.maxAmtPercent = maxAmtPercent;
	}
	public double getMinAllowRedeemVal() {
		return minAllowRedeemVal;
	}
	public void setMinAllowRedeemVal(double minAllowRedeemVal) {
		this.minAllowRedeemVal = minAllowRedeemVal;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getProductRange() {
		return productRange;
	}
	public void setProductRange(String productRange) {
		this.productRange = productRange;
	}
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public double getRedeemAmt() {
		return redeemAmt;
	}
	public void setRedeemAmt(double redeemAmt) {
		this.redeemAmt = redeemAmt;
	}

	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public boolean isValidFlag() {
		return validFlag;
	}
	public void setValidFlag(boolean validFlag) {
		this.validFlag = validFlag;
	}
}
