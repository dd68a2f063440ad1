/*
 * Value object for one card balance row read by ExtendCouponChipBase, carrying region, balance
 * identity, card, bonus identity, quantity and validity window. equals and hashCode both cover all
 * ten fields, null-safely, so equal instances hash alike; toString prints every field except
 * cardNo.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.io.Serializable;

public class BalanceInfo  implements Serializable{
	/**
	 * These seven String fields start as empty strings, while bonusSDate and bonusEDate start
	 * null; equals treats null and "" as different values.
	 */
	private String regionId          =""; 
	private String bonusBase         ="";  
	private String balanceType       ="";  
	private String balanceId         =""; 
	private String cardNo            = "";  
	private String expiryDate        = "";  
	private String bonusId           =""; 
	/**
	 * Primitive, so it defaults to 0.0 and never takes part in the null checks below.
	 */
	private double bonusQty; 
	private String bonusSDate; 
	private String bonusEDate; 
	/**  
	 * @return the balanceId 
	 */ 
	public String getBalanceId() { 
	    return balanceId; 
	}
	/**  
	 * @param balanceId the balanceId to set 
	 */ 
	public void setBalanceId(String balanceId) { 
	    this.balanceId = balanceId; 
	} 
	/**  
	 * @return the balanceType 
	 */ 
	public String getBalanceType() { 
	    return balanceType; 
	} 
	/**  
	 * @param balanceType the balanceType to set 
	 */ 
	public void setBalanceType(String balanceType) { 
	    this.balanceType = balanceType; 
	} 
	/**  
	 * @return the bonusBase 
	 */ 
	public String getBonusBase() { 
	    return bonusBase; 
	} 
	/**  
	 * @param bonusBase the bonusBase to set 
	 */ 
	public void setBonusBase(String bonusBase) { 
	    this.bonusBase = bonusBase; 
	} 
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
	 * @return the cardNo 
	 */ 
	public String getCardNo() { 
	    return cardNo; 
	} 
	/**  
	 * @param cardNo the cardNo to set 
	 */ 
	public void setCardNo(String cardNo) { 
	    this.cardNo = cardNo; 
	}
	/**  
	 * @return the expiryDate 
	 */ 
	public String getExpiryDate() { 
	    return expiryDate; 
	} 
	/**  
	 * @param expiryDate the expiryDate to set 
	 */ 
	public void setExpiryDate(String expiryDate) { 
	    this.expiryDate = expiryDate; 
	} 
	/**  
	 * @return the regionId 
	 */ 
	public String getRegionId() { 
	    return regionId; 
	} 
	/**  
	 * @param regionId the regionId to set 
	 */ 
	public void setRegionId(String regionId) { 
	    this.regionId = regionId; 
	} 
	/**
	 * Starting from 1, each field multiplies the running value by 31 and adds its own hash, with
	 * null counting as 0, so the result depends on this field order.
	 */
	public int hashCode() { 
	    final int PRIME = 31; 
	    int result = 1; 
	    result = PRIME * result + ((balanceId == null) ? 0 : balanceId.hashCode()); 
	    result = PRIME * result + ((balanceType == null) ? 0 : balanceType.hashCode()); 
	    result = PRIME * result + ((bonusBase == null) ? 0 : bonusBase.hashCode()); 
	    result = PRIME * result + ((bonusEDate == null) ? 0 : bonusEDate.hashCode()); 
	    result = PRIME * result + ((bonusId == null) ? 0 : bonusId.hashCode()); 
	    long temp; 
	    // The double is hashed through its raw bits: the upper 32 bits are XORed into the lower 32
	    // and the low int is kept, so 0.0 and -0.0 hash differently, just as equals tells them
	    // apart.
	    temp = Double.doubleToLongBits(bonusQty); 
	    result = PRIME * result + (int) (temp ^ (temp >>> 32)); 
	    result = PRIME * result + ((bonusSDate == null) ? 0 : bonusSDate.hashCode()); 
	    result = PRIME * result + ((cardNo == null) ? 0 : cardNo.hashCode()); 
	    result = PRIME * result + ((expiryDate == null) ? 0 : expiryDate.hashCode()); 
	    result = PRIME * result + ((regionId == null) ? 0 : regionId.hashCode()); 
	    return result; 
	}
	
	/**
	 * Returns false at the first differing field; the getClass comparison means a subclass
	 * instance never equals a BalanceInfo, even with identical fields.
	 */
	public boolean equals(Object obj) { 
	    if (this == obj) 
	        return true; 
	    if (obj == null) 
	        return false; 
	    if (getClass() != obj.getClass()) 
	        return false; 
	    final BalanceInfo other = (BalanceInfo) obj; 
	    // Each String field follows the same pattern: two nulls match, exactly one null does not,
	    // otherwise String.equals decides.
	    if (balanceId == null) { 
	        if (other.balanceId != null) 
	            return false; 
	    } else if (!balanceId.equals(other.balanceId)) 
	        return false; 
	    if (balanceType == null) { 
	        if (other.balanceType != null) 
	            return false; 
	    } else if (!balanceType.equals(other.balanceType)) 
	        return false; 
	    if (bonusBase == null) { 
	        if (other.bonusBase != null) 
	            return false; 
	    } else if (!bonusBase.equals(other.bonusBase)) 
	        return false; 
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
	    // Compares raw bits rather than using ==, so NaN equals NaN and 0.0 differs from -0.0,
	    // keeping equals consistent with hashCode.
	    if (Double.doubleToLongBits(bonusQty) != Double.doubleToLongBits(other.bonusQty)) 
	        return false; 
	    if (bonusSDate == null) { 
	        if (other.bonusSDate != null) 
	            return false; 
	    } else if (!bonusSDate.equals(other.bonusSDate)) 
	        return false; 
	    if (cardNo == null) { 
	        if (other.cardNo != null) 
	            return false; 
	    } else if (!cardNo.equals(other.cardNo)) 
	        return false; 
	    if (expiryDate == null) { 
	        if (other.expiryDate != null) 
	            return false; 
	    } else if (!expiryDate.equals(other.expiryDate)) 
	        return false; 
	    if (regionId == null) { 
	        if (other.regionId != null) 
	            return false; 
	    } else if (!regionId.equals(other.regionId)) 
	        return false;
	    return true; 
	} 
	
    /**
     * Builds a one-line description for logging; null dates print as the text null.
     */
    public String toString() { 
        StringBuffer sb = new StringBuffer(); 
        sb.append("[BalanceInfo: ");
        sb.append(" regionId:" + regionId); 
        sb.append(" bonusBase:" + bonusBase); 
        sb.append(" balanceType:" + balanceType); 
        sb.append(" balanceId:" + balanceId); 
        sb.append(" expiryDate:" + expiryDate); 
        sb.append(" bonusId:" + bonusId); 
        sb.append(" bonusSDate:" + bonusSDate); 
        sb.append(" bonusEDate:" + bonusEDate); 
        sb.append(" bonusQty:" + bonusQty); 
        sb.append("]"); 
        return sb.toString(); 
    }
}
