/*
 * Mutable holder for one point amount with an id, start and end date strings, and a separate
 * feRewardAmt that starts at zero. The add methods accumulate through Calc.add rather than plain
 * double addition, and toString prints every field for logging.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.Calc;

public class PointDate {
	private String id;
	private double point;
	private String sdate;
	private String edate;
	private double feRewardAmt = 0;
	
	public PointDate () {}

	/**
	 * Leaves id null and feRewardAmt at zero.
	 */
	public PointDate (double point, String sdate, String edate) {
		this.point = point;
		this.sdate = sdate;
		this.edate = edate;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public double getPoint() {
		return point;
	}

	public void setPoint(double point) {
		this.point = point;
	}
	
	/**
	 * Adds to the current total through Calc.add, whereas setPoint overwrites it.
	 */
	public void addPoint(double p) {
		this.point = Calc.add(this.point, p);
	}
	
	/**
	 * Accumulates the same way as addPoint, but into feRewardAmt, which is independent of point.
	 */
	public void addFeRewardAmt(double p) {
		this.feRewardAmt = Calc.add(this.feRewardAmt, p);
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}
	
	public double getFeRewardAmt() {
		return feRewardAmt;
	}

	public void setFeRewardAmt(double feRewardAmt) {
		this.feRewardAmt = feRewardAmt;
	}
	
	public String toString() {
        final String TAB = "; ";
        
        StringBuffer retValue = new StringBuffer();
        
        retValue.append("PointDate ( ")
        	.append("id = ").append(this.id).append(TAB)
            .append("point = ").append(this.point).append(TAB)
            .append("feRewardAmt = ").append(this.feRewardAmt).append(TAB)
            .append("sdate = ").append(this.sdate).append(TAB)
            .append("edate = ").append(this.edate).append(TAB)
			.append(" )");
        
        return retValue.toString();
    }
	
}
