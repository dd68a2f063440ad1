/*
 * Holds one amount per point slot, sized by LMSContext.getMaxPoint(), with a bonus id and an
 * insert flag for each slot. The string constructor reads consecutive 10-character amounts through
 * AmountUtil.amtValue. toTag writes slots 0 to 3 back as 10-digit fields with the decimal point
 * removed, optionally preceded by four sign flags.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.text.DecimalFormat;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.util.Calc;

public class Points {
	/**
	 * Eight integer digits and two fraction digits; removing the dot leaves ten characters, so
	 * 123.45 becomes 0000012345. A magnitude of 100000000 or more produces extra digits and widens
	 * the field.
	 */
	private final DecimalFormat decimalFormat  = new DecimalFormat("00000000.00");
	private double[]	points = new double[LMSContext.getMaxPoint()];
	private String[]	bonusid = new String[LMSContext.getMaxPoint()];
	/**
	 * When true, toTag prefixes one flag for each of slots 0 to 3: 0 for a negative amount, 1
	 * otherwise, because the amounts themselves are written as absolute values.
	 */
	private boolean	addSign = false;
	private boolean[] isInsertBalUpdate = new boolean[LMSContext.getMaxPoint()];
	

	public Points() {
		init();
	}
	
	public Points(boolean addSign) {
		this.addSign = addSign;
		init();
	}
			
	public Points(String data) {
		StringBuffer pointarea = new StringBuffer(data);
		int len = pointarea.length();
		// Stops when either the slots or the whole 10-character pieces run out; as PointsTest
		// shows, 20 characters fill only slots 0 and 1 and leave the rest at 0.
		for (int idx = 0, i = 0; i < points.length && idx+10<=len; i++){
			points[i] = AmountUtil.amtValue(pointarea.substring(idx,idx+=10));
		}
        init();
	}
	
	private void init() {
		for (int i=0; i<LMSContext.getMaxPoint(); i++) {
			isInsertBalUpdate[i] = false;
		}
	}

	/**
	 * Only slots 0 to 3 are written, whatever getMaxPoint returns, so any higher slot is absent
	 * from the tag.
	 */
	public String toTag() {
		String p = null;
		int idx = 0;
		StringBuffer strb = new StringBuffer();
		if(addSign) {
			strb.append(points[0] < 0 ? "0" : "1");
			strb.append(points[1] < 0 ? "0" : "1");
			strb.append(points[2] < 0 ? "0" : "1");
			strb.append(points[3] < 0 ? "0" : "1");
		}
		
		p = decimalFormat.format(Math.abs(points[0]));
		idx = p.indexOf('.');
		strb.append(p.substring(0, idx)+p.substring(idx+1));
		p = decimalFormat.format(Math.abs(points[1]));
		idx = p.indexOf('.');
		strb.append(p.substring(0, idx)+p.substring(idx+1));
		p = decimalFormat.format(Math.abs(points[2]));
		idx = p.indexOf('.');
		strb.append(p.substring(0, idx)+p.substring(idx+1));
		p = decimalFormat.format(Math.abs(points[3]));
		idx = p.indexOf('.');
		strb.append(p.substring(0, idx)+p.substring(idx+1));
		
		return strb.toString();
	}
	
	/**
	 * Checks amounts only; bonus ids and insert flags do not count.
	 */
	public boolean isEmpty() {
		for (int i=0; i<points.length; i++) {
			if(points[i] != 0) return false;
		}
		return true;
	}

	public String getId(int idx) {
		return bonusid[idx];
	}
	
	public void setId(int idx, String id) {
		bonusid[idx] = id;
	}
	
	public double getPoint(int idx) {
		return points[idx];
	}

	public void setPoint(int idx, double point) {
		this.points[idx] = point;
	}

	public void addPoint(int idx, double value) {
		this.points[idx] = Calc.add(this.points[idx], value);
	}
	
	/**
	 * Returns the live array, so writes through it change this object.
	 */
	public double[] getPoints() {
		return points;
	}

	public void setPoints(double[] points) {
		this.points = points;
	}
	
	public double sum() {
		double ret = 0;
		for(double value: this.points) {
			ret = Calc.add(ret,value);
		}
		return ret;
	}

	public String toString() {
        final String TAB = "    ";
        StringBuffer retValue = new StringBuffer();
        retValue.append("Points ( ");
        for(int i=0;i<points.length;i++){
        	retValue.append("points = ").append(this.points[i]).append(TAB);
        }        
        retValue.append(" )");
        return retValue.toString();
    }
	
	public boolean getIsInsertBalUpdate(int idx) {
		return isInsertBalUpdate[idx];
	}
	
	public void setIsInsertBalUpdate(int idx, boolean value) {
		isInsertBalUpdate[idx] = value;
	}
	
	
}
