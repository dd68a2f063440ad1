/*
 * Holds one award result: the program and rule ids it came from, a promotion message, a serial
 * number, and a list of PointCoupon entries together with a separately stored count.
 */
package tw.com.jaltetix.core.campaign;

import java.util.LinkedList;

public class AwardContent {
	/**
	 * Set on its own and never recomputed from pointCouponList, so the count and the list size
	 * agree only if callers keep them in step.
	 */
	private int pointCouponCnt;
    private String progId;
    private String ruleId;

    /**
     * Starts as an empty list, so the getter returns non-null unless the setter was given null;
     * the getter hands out this same list, not a copy.
     */
    private LinkedList <PointCoupon> pointCouponList = new LinkedList <PointCoupon> ();
	private String promoMessage;
	private String serNo;

    
	public int getPointCouponCnt() {
		return pointCouponCnt;
	}
	public void setPointCouponCnt(int pointCouponCnt) {
		this.pointCouponCnt = pointCouponCnt;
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
	public LinkedList<PointCoupon> getPointCouponList() {
		return pointCouponList;
	}
	public void setPointCouponList(LinkedList<PointCoupon> pointCouponList) {
		this.pointCouponList = pointCouponList;
	}
	public String getPromoMessage() {
		return promoMessage;
	}
	public void setPromoMessage(String promoMessage) {
		this.promoMessage = promoMessage;
	}
	public String getSerNo() {
		return serNo;
	}
	public void setSerNo(String serNo) {
		this.serNo = serNo;
	}
	
	

}
