/*
 * Holds one date string per point slot, with as many slots as LMSContext.getMaxPoint() gives, and
 * converts between that array and a packed string of 8-character dates. The string constructor
 * slices the input into those dates, and toTag joins them back, padding unset slots with eight
 * zeros so the output width stays fixed.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public class Dates{
	private String[]	date = new String[LMSContext.getMaxPoint()];
	
	public Dates() {}
	
	public Dates(String data){
		int len = data.length();
		// Stops when either the slots or the whole 8-character pieces run out; a shorter trailing
		// fragment is dropped and unfilled slots stay null.
		for (int idx = 0, i = 0; i < date.length && idx+8<=len; i++){
			date[i] = data.substring(idx,idx+=8);
		}
	}
	
	public String toTag() {
		StringBuffer strb = new StringBuffer();
		for(int i=0; i<date.length; i++) {
			strb.append((date[i] != null) ? date[i] : "00000000");
		}
		return strb.toString();
	}
	
	public boolean isEmpty() {
		for(int i=0; i<date.length; i++) {
			if(date[i] != null) return false;
		}
		return true;
	}	

	public String getDate(int idx) {
		return date[idx];
	}

	public void setDate(int idx, String date) {
		this.date[idx] = date;
	}

	public void setDates(String[] dates) {
		this.date = dates;
	}

	public String toString() {
        final String TAB = "    ";
        
        StringBuffer retValue = new StringBuffer();
        
        retValue.append("Dates ( ");
        for(int i=0;i<date.length;i++){
        	retValue.append("date = ").append(this.date[i]).append(TAB);
        }
        
        retValue.append(" )");
        
        return retValue.toString();
    }	
}
