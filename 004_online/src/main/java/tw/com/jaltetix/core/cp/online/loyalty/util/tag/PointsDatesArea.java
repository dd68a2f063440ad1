/*
 * Pairs a Points amount area with a Dates area for the same slots and moves them to and from one
 * packed string. The first 40 characters are four 10-character amounts and the rest are
 * 8-character dates. The slot accessors delegate to whichever part holds the value.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

public class PointsDatesArea {
	private Points points;
	private Dates dates;
	
	public PointsDatesArea() {
		points = new Points();
		dates = new Dates();
	}
	
	public PointsDatesArea(String data) {
		points = new Points();
		dates = new Dates();
		this.parse(data);
	}
	
	/**
	 * Null keeps the current areas; otherwise data must be at least 40 characters long or
	 * substring throws. The parsed Points has addSign off.
	 */
	public void parse(String data) {
		if(data != null) {
			points = new Points(data.substring(0,40));
			dates = new Dates(data.substring(40));
		}
	}
	
	public String toTag() {
		return points.toTag() + dates.toTag();
	}
	
	/**
	 * Ignores dates, so an area with dates but zero amounts counts as empty.
	 */
	public boolean isEmpty() {
		return points.isEmpty();
	}
	
	public Dates getDates() {
		return dates;
	}

	public void setDates(Dates dates) {
		this.dates = dates;
	}

	public Points getPoints() {
		return points;
	}

	public void setPoints(Points points) {
		this.points = points;
	}

	public void addPoint(int idx, double value) {
		this.points.addPoint(idx, value);
	}
	
	public double getPoint(int idx) {
		return points.getPoint(idx);
	}
	
	public void setPoint(int idx, double point) {
		this.points.setPoint(idx, point);
	}

	public String getEdate(int idx) {
		return dates.getDate(idx);
	}
	
	public void setEdate(int idx, String date) {
		this.dates.setDate(idx, date);
	}
	  
	public String toString() {
        final String TAB = "    ";
        
        StringBuffer retValue = new StringBuffer();
        
        retValue.append("PointsDatesArea ( ")
        	.append("points = ").append(this.points).append(TAB)
            .append("dates = ").append(this.dates).append(TAB)
            .append(" )");
        
        return retValue.toString();
    }
	
}
