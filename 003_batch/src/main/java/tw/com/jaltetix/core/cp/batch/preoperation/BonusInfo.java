/*
 * Value object for one bonus's identity, quantity and validity window; equals and hashCode both
 * cover all four fields, so equal instances hash alike.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.io.Serializable;

public class BonusInfo  implements Serializable{
	/**
	 * Only bonusId starts as an empty string; the two dates start null and bonusQty starts at 0.0.
	 */
	private String bonusId           =""; 
	private double bonusQty; 
	private String bonusSDate; 
	private String bonusEDate; 
	/**  
	 * @return the bonusEDate 
	 */ 
	public String getBonusEDate() { 
	    return bonusEDate; 
	} 
	/**  
	 * @param bonusEDate the bonusEDate to set 
	 */ 
	public void setBonusEDate(String bonusEDate) { 
	    this.bonusEDate = bonusEDate; 
	} 
	/**  
	 * @return the bonusId 
	 */ 
	public String getBonusId() { 
	    return bonusId; 
	} 
	/**  
	 * @param bonusId the bonusId to set 
	 */ 
	public void setBonusId(String bonusId) { 
	    this.bonusId = bonusId; 
	}
	/**  
	 * @return the bonusQty 
	 */ 
	public double getBonusQty() { 
	    return bonusQty; 
	} 
	/**  
	 * @param bonusQty the bonusQty to set 
	 */ 
	public void setBonusQty(double bonusQty) { 
	    this.bonusQty = bonusQty; 
	} 
	/**  
	 * @return the bonusSDate 
	 */ 
	public String getBonusSDate() { 
	    return bonusSDate; 
	} 
	/**  
	 * @param bonusSDate the bonusSDate to set 
	 */ 
	public void setBonusSDate(String bonusSDate) { 
	    this.bonusSDate = bonusSDate; 
	} 
	/**
	 * Combines bonusEDate, bonusId, bonusQty and bonusSDate in that order, each step computing 31
	 * times the running value plus the field hash, with null as 0; bonusQty's raw bits are folded
	 * high XOR low into an int.
	 */
	public int hashCode() { 
	    final int PRIME = 31; 
	    int result = 1; 
	    result = PRIME * result + ((bonusEDate == null) ? 0 : bonusEDate.hashCode()); 
	    result = PRIME * result + ((bonusId == null) ? 0 : bonusId.hashCode()); 
	    long temp; 
	    temp = Double.doubleToLongBits(bonusQty); 
	    result = PRIME * result + (int) (temp ^ (temp >>> 32)); 
	    result = PRIME * result + ((bonusSDate == null) ? 0 : bonusSDate.hashCode()); 
	    return result; 
	}
	
	/**
	 * The getClass comparison keeps subclasses unequal; each String matches when both are null or
	 * by String.equals, and bonusQty matches on its raw bits, so NaN equals NaN.
	 */
	public boolean equals(Object obj) { 
	    if (this == obj) 
	        return true; 
	    if (obj == null) 
	        return false; 
	    if (getClass() != obj.getClass()) 
	        return false; 
	    final BonusInfo other = (BonusInfo) obj; 
	    if (bonusEDate == null) { 
	        if (other.bonusEDate != null) 
	            return false; 
	    } else if (!bonusEDate.equals(other.bonusEDate)) 
	        return false; 
	    if (bonusId == null) { 
	        if (other.bonusId != null) 
	            return false; 
	    } else if (!bonusId.equals(other.bonusId)) 
	        return false; 
	    if (Double.doubleToLongBits(bonusQty) != Double.doubleToLongBits(other.bonusQty)) 
	        return false; 
	    if (bonusSDate == null) { 
	        if (other.bonusSDate != null) 
	            return false; 
	    } else if (!bonusSDate.equals(other.bonusSDate)) 
	        return false; 
	    return true; 
	} 
	
    /**
     * Produces a single-line description for logs, printing null dates as the text null.
     */
    public String toString() { 
        StringBuffer sb = new StringBuffer(); 
        sb.append("[BonusInfo: ");
        sb.append(" bonusId:" + bonusId); 
        sb.append(" bonusSDate:" + bonusSDate); 
        sb.append(" bonusEDate:" + bonusEDate); 
        sb.append(" bonusQty:" + bonusQty); 
        sb.append("]"); 
        return sb.toString(); 
    } 

}
