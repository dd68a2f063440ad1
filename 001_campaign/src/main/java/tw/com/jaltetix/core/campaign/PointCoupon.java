package tw.com.jaltetix.core.campaign;

/**
 * One point or coupon award of a matched rule: the bonus id, its quantity and validity window,
 * the program, rule and prog-for-who id it belongs to, and the discount rate of a discount award.
 */
public class PointCoupon {

	private String id;
	private String progId;
	private String ruleId;
	private String startDate;
	private String endDate;
	private String validEndDate;
	private String progForWhoId;
	private double qty;
	private double discountRate;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setValidEndDate(String validEndDate) {
		this.validEndDate = validEndDate;
	}
	public String getProgForWhoId() {
		return progForWhoId;
	}
	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
	}
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	public double getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}
	public String toString() {
		return "PointCoupon[id=" + id + ", qty=" + qty + ", startDate=" + startDate + ", endDate=" + endDate
				+ ", progId=" + progId + ", ruleId=" + ruleId + ", progForWhoId=" + progForWhoId + ", discountRate=" + discountRate + "]";
	}
}
