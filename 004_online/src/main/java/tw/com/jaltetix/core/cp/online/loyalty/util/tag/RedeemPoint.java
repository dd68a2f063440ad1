/*
 * Holds one redeem-point entry: an id, a point value, an amount and an end date string. Besides
 * plain getters and setters, addPoint and addAmt add onto the current values through Calc.add
 * rather than replacing them, which is what RedeemPointList.mergeAdd relies on to fold entries
 * that share an end date.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.Calc;

public class RedeemPoint{

	private String id;
	private double point;
	private String edate;
	private double amt ;

	
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return Returns the amt.
	 */
	public double getAmt() {
		return amt;
	}
	/**
	 * @param amt The amt to set.
	 */
	public void setAmt(double amt) {
		this.amt = amt;
	}
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public double getPoint() {
		return point;
	}
	public void setPoint(double point) {
		this.point =  point;
	}
	
	/**
	 * Accumulates into point; the parameter named amt is added to the point field, not to the amt
	 * field.
	 */
	public void addPoint(double amt) {
		this.point = Calc.add(this.point, amt);
	}	
	public void addAmt(double amt) {
		this.amt = Calc.add(this.amt, amt);
	}	
	
    public String toString() {
        String TAB = "; ";
        StringBuffer retValue = new StringBuffer();
        retValue.append("PointDate ( ")
        		.append("id = ").append(this.id).append(TAB)
        		.append("point = ").append(this.point).append(TAB)
        		.append("amt = ").append(this.amt).append(TAB)
                .append("edate = ").append(this.edate).append(TAB)
                .append(" )");
        
        return retValue.toString();
    }	
	
	
}
