package tw.com.jaltetix.core.cp.online.loyalty.util;

import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;

/**
 * Pairs a Points value with a status string.
 */
public class PointNotEnough {
	
	//================================
		// private member 
		//===============================
	    private Points points = new Points();
	    /**
	     * A new instance starts with status "0" and a new Points, so neither getter returns null
	     * unless a setter was given null.
	     */
	    private String status = "0";

	    //===============================
	    // constructors
	    //===============================
	    public PointNotEnough() {
	    }

	    //===============================
	    // assessors
	    //===============================
	    /**
	     * Access method for the points property.
	     *
	     * @return   the current value of the points property
	     */
	    public Points getPoints() {
	        return points;
	    }

	    /**
	     * Sets the value of the points property.
	     *
	     * @param aPoints the new value of the points property
	     */
	    public void setPoints(Points aPoints) {
	        // Stores the reference as given. After a null, getPoints returns null and toString
	        // prints "null".
	        points = aPoints;
	    }

	    /**
	     * Access method for the status property.
	     *
	     * @return   the current value of the status property
	     */
	    public String getStatus() {
	        return status;
	    }

	    /**
	     * Sets the value of the status property.
	     *
	     * @param aStatus the new value of the status property
	     */
	    public void setStatus(String aStatus) {
	        status = aStatus;
	    }

	    public String toString() {
	        String TAB = "    ";
	        StringBuffer retValue = new StringBuffer();
	        retValue.append("PointNotEnough ( ").append(
	                "points = ").append(this.points).append(TAB).append(
	                "status = ").append(this.status).append(TAB).append(
	                " )");
	        return retValue.toString();
	    }

}
