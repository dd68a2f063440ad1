/*
 * Collects the result of an award request: a result code and error text, a promotion message, the
 * AwardContent entries found, and two accumulated values. It only stores what the matching code
 * sets, and the entry count is stored on its own rather than derived from the list.
 */
package tw.com.jaltetix.core.campaign;

import java.util.LinkedList;

public class AwardOutput {
	private int awardContentCnt;
	private String promotionMsg;
	private String errMsg;
	private String rcode;
	private String extApproval;
	
	/**
	 * Both values read 0.0 until set, the same as a real zero.
	 */
	private double accumVal;
	private double usedAccumVal;
	
	
	/**
	 * Starts empty, and the getter returns this live list; adding to it does not change
	 * awardContentCnt.
	 */
	private LinkedList <AwardContent> awardContentList = new LinkedList <AwardContent> ();
	
	
	public int getAwardContentCnt() {
		return awardContentCnt;
	}
	public void setAwardContentCnt(int awardContentCnt) {
		this.awardContentCnt = awardContentCnt;
	}
	public String getPromotionMsg() {
		return promotionMsg;
	}
	public void setPromotionMsg(String promotionMsg) {
		this.promotionMsg = promotionMsg;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public LinkedList<AwardContent> getAwardContentList() {
		return awardContentList;
	}
	public void setAwardContentList(LinkedList<AwardContent> awardContent) {
		this.awardContentList = awardContent;
	}
	public String getExtApproval() {
		return extApproval;
	}
	public void setExtApproval(String extApproval) {
		this.extApproval = extApproval;
	}
	public double getAccumVal() {
		return accumVal;
	}
	public double getUsedAccumVal() {
		return usedAccumVal;
	}
	public void setAccumVal(double accumVal) {
		this.accumVal = accumVal;
	}
	public void setUsedAccumVal(double usedAccumVal) {
		this.usedAccumVal = usedAccumVal;
	}

}
