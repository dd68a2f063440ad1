/*
 * Holds a PointCoupon next to a program id, rule id and serial number; all four are stored and
 * returned as given, with no checks.
 */
package tw.com.jaltetix.core.campaign;

public class ReCalAwardContent {
	private String progId;
	private String ruleId;	
	private String serNo;
	private PointCoupon pointCoupon;
	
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
	public String getSerNo() {
		return serNo;
	}
	public void setSerNo(String serNo) {
		this.serNo = serNo;
	}
	public PointCoupon getPointCoupon() {
		return pointCoupon;
	}
	public void setPointCoupon(PointCoupon pointCoupon) {
		this.pointCoupon = pointCoupon;
	}

	
}
