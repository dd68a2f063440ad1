/*
 * An AwardCoupon with an added amount. It is written as a tag of transaction code, id, start and
 * end dates and a 10-digit quantity; the amount appears only in toString.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.text.DecimalFormat;

public class RedeemCoupon extends AwardCoupon {
	private final DecimalFormat decimalFormat  = new DecimalFormat("00000000.00");
	private double amt;
	
	public RedeemCoupon() {
		// Default transaction code; the string constructor sets none itself.
		setTxCode(8207);
	}
	
	public RedeemCoupon(int txcode) {
		setTxCode(txcode);
	}
	
	public RedeemCoupon(String couponStr) {
		super(couponStr);
	}
	
	public double getAmt() {
		return amt;
	}
	
	public void setAmt(double amt) {
		this.amt = amt;
	}
	
	public String toTag() {
		StringBuffer strb = new StringBuffer();
		String p = null;
		int idx = 0;
		
		strb.append(String.valueOf(getTxCode()));
		strb.append(getId());
		// Drops the first two characters of each date.
		strb.append(getStartDate().substring(2));
		strb.append(getEndDate().substring(2));
		// Uses the same 10-digit form as Points: a quantity of 5.5 becomes 0000000550.
		p = decimalFormat.format(getQty());
		idx = p.indexOf('.');
		strb.append(p.substring(0, idx)+p.substring(idx+1));		
		return strb.toString();
	}
	
	public String toString() {
		final String TAB = ",";
		StringBuffer strb = new StringBuffer();
		strb.append(super.toString());
		strb.append("Amt:").append(amt).append(TAB);
		return strb.toString();			
	}
}
