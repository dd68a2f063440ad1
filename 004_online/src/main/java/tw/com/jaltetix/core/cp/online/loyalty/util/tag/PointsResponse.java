/*
 * Pairs a numeric transaction code with a Points area. toTag writes the code in plain, unpadded
 * decimal followed by the points tag, and leaves the dates out.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

public class PointsResponse {

	private int			txCode;
	private Points	points;
	private Dates   dates = new Dates();	
	
	public PointsResponse() {		
	}
	
	public PointsResponse(int txCode, Points points) {
		this.txCode = txCode;
		this.points = points;
	}
	
	/**
	 * The default constructor leaves points null, so setPoints must be called before this.
	 */
	public String toTag() {
        return txCode + points.toTag();
	}
	
	public Points getPoints() {
		return points;
	}
	public void setPoints(Points points) {
		this.points = points;
	}
	public int getTxCode() {
		return txCode;
	}
	public void setTxCode(int txCode) {
		this.txCode = txCode;
	}

	public Dates getDates() {
		return dates;
	}
	
	public void setDates(Dates dates) {
		this.dates = dates;
	}	
}
