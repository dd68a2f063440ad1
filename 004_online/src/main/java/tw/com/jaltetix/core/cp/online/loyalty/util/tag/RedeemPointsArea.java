/*
 * Holds per-position redeem data in parallel slots: amounts and end dates in arrays sized by
 * LMSContext.getMaxPoint(), and point values in a Points object. The same pos reads the amount,
 * point and end date of one slot. sumAmt totals every slot of the amount array, including unused
 * zero slots, while sumPoint and isEmpty look only at the Points object.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.util.Calc;

public class RedeemPointsArea {
	
	/**
	 * Array length is fixed at construction, so a pos at or beyond getMaxPoint() throws
	 * ArrayIndexOutOfBoundsException in the amt and endDate accessors.
	 */
	private double[] amt = new double [LMSContext.getMaxPoint()];
	private Points points = new Points();
	private String[] endDate = new String[LMSContext.getMaxPoint()];

	
	public RedeemPointsArea() {}
//	-------------------------------------------------------------------------
	public RedeemPointsArea(String str){
		// Only points is replaced from the string; amt and endDate stay at their initial zero and
		// null values.
		points = new Points(str);	
	}
//	-------------------------------------------------------------------------
	public boolean isEmpty(){
		return points.isEmpty();
	}
	
	public void addAmt(int pos,double sAmt){
		this.amt[pos]=  Calc.add(this.amt[pos], sAmt);
	}

	public double getAmt(int pos){
		return amt[pos];
	}
	
	public void setAmt(int pos,double newAmt){
		amt[pos] = newAmt;
	}
//	-------------------------------------------------------------------------
	public double getPoint(int pos){
		return points.getPoint(pos);
	}
	
	public void setPoint(int pos,double point){
		points.setPoint(pos, point);
	}
	
	public void addPoint(int pos,double p){
		points.addPoint(pos, p);
	}
	
	public Points getPoints(){
		return points;
	}
	
	public void setPoints(Points points){
		this.points = points;
	}
	
	public double sumAmt(){
		double ret = 0;
		double[] amts = this.amt;
		int length = amts.length;

		for(int i = 0; i < length; ++i) {
			double v = amts[i];
			ret =  Calc.add(ret, v);
		}
		return ret;
	}
	
	
	public double sumPoint(){
		return points.sum();
	}	
//	-------------------------------------------------------------------------
	public String getEndDate(int pos){
		return endDate[pos];
	}	
	
	public String[] getEndDate(){
		return endDate;
	}
	
	public void setEndDate(int pos,String date){
		this.endDate[pos] = date;
	}
//	-------------------------------------------------------------------------
	public String toString(){
		StringBuffer strb = new StringBuffer();
		for(int i=0; i<this.amt.length; i++){
			strb.append(i);
			strb.append("\namt:").append(amt[i]);
			strb.append("\npoint:").append(points.getPoint(i));
			strb.append("\nedate:").append(endDate[i]);
			strb.append("\n");
		}
		return strb.toString();
	}
}
