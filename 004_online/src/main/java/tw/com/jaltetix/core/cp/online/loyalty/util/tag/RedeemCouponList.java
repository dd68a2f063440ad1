/*
 * Parses a packed string of 32-character coupon records into RedeemCoupon objects and totals their
 * amounts.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.Calc;

public class RedeemCouponList extends AwardCouponList {
	private static final long serialVersionUID = 7042472923936955725L;

	public RedeemCouponList() {
        
    }
	
    public void parse(String data) {
        StringBuffer couponarea = new StringBuffer(data);
        // Integer division drops a trailing fragment shorter than 32 characters; for example, 70
        // characters give two coupons.
        int size = couponarea.length()/32;

        for (int idx = 0, i=0; i<size; i++) {
            String strTmp = couponarea.substring(idx,idx+=32);
            this.add(new RedeemCoupon(strTmp));
        }
    }
    
    public RedeemCouponList(String data) {
        this();
        this.parse(data);
    }	

    /**
     * Sums through Calc.add, skipping null elements; an empty list gives 0.
     */
    public double sumAmt() {
        double sum = 0;
        int size = size();
        for(int i=0; i<size; i++) {
        	if(this.get(i) != null)
        		sum = Calc.add(sum, this.get(i).getAmt());
        }
        return sum;
    }
    
	/**
	 * Returns null past the end rather than throwing.
	 */
	public RedeemCoupon get(int idx) {
		return (idx < size()) ? (RedeemCoupon)super.get(idx) : null;
	}    
}
