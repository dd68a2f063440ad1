/*
 * Carries a list of pay-rate detail rows plus a return code, an error message and a total count,
 * each stored and returned as given without checks.
 */
package tw.com.jaltetix.core.campaign;

import java.util.ArrayList;
import java.util.List;

public class PayRate {

	/**
	 * Begins as an empty list, so the getter returns a list until a setter replaces it.
	 */
	private List<PayRateDetail>payRateDetail = new ArrayList<PayRateDetail>() ;
	
	private String errMsg;

	
	private String rcode;
	
	/**
	 * Nothing here keeps this count equal to the list's size.
	 */
	private int totalCnt;
	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public List<PayRateDetail> getPayRateDetail() {
		return payRateDetail;
	}

	public void setPayRateDetail(List<PayRateDetail> payRateDetail) {
		this.payRateDetail = payRateDetail;
	}
	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	
	
	public int getTotalCnt() {
		return totalCnt;
	}

	public void setTotalCnt(int totalCnt) {
		this.totalCnt = totalCnt;
	}

	
}
