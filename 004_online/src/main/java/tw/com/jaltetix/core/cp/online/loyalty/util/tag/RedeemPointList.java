/*
 * Keeps an ordered list of RedeemPoint entries that can be filled three ways: parsePoints
 * overwrites point values position by position from a Points string, add appends, and mergeAdd
 * folds an entry into an existing one with the same end date. sum and sumAmt total the point and
 * amount fields across every entry.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.util.Calc;

public class RedeemPointList {
	
	private List<RedeemPoint> list;

	public RedeemPointList(){
		list = new ArrayList<RedeemPoint>();
	}	
    //---------------------------------------------------------------------------
	public void parsePoints(String points){
		double ds[] = new Points(points).getPoints();
		RedeemPoint pd = null;
		for(int i=0,size=ds.length; i<size; i++){
			// The list grows only when index i is past its end, and existing entries keep their
			// id, amt and edate while getting a new point. With 2 entries and 3 parsed values,
			// entries 0 and 1 are updated and a third is appended.
			if(list.size() <i+1) { 
				pd = new RedeemPoint ();
				list.add(pd);
			}
			else pd =list.get(i); 
			pd.setPoint(ds[i]);
		}
	}	
	
	public RedeemPoint get(int idx){
		return idx < size() ? (RedeemPoint)list.get(idx) : null;
	}
	
	public boolean add(RedeemPoint e){
		return list.add(e);
	}

	public boolean mergeAdd(RedeemPoint e){
		RedeemPoint pd = null;
		int size=list.size();
		if(size==0)
		return list.add(e);
		
		for(int i=0; i<size; i++){
			pd = (RedeemPoint)list.get(i);
			// Entries already in the list need a non-null edate for this comparison.
			if(pd.getEdate().equals(e.getEdate())){
				pd.addPoint(e.getPoint());
				pd.addAmt(e.getAmt());
				break;
			}
			// Reached only when no earlier entry matched, so the new entry is appended; on a match
			// the loop breaks and true is returned.
			if(i==size-1)
			return list.add(e);
		}
		return true;
	}	
	
	public int size(){
		return list.size();
	}
	
	public boolean isEmpty(){
		return list.isEmpty();
	}
	
	public double sum(){
		double sum = 0;
		RedeemPoint pd = null;
		for(int i=0,S=list.size(); i<S; i++){
			pd = (RedeemPoint)list.get(i);
			sum = Calc.add(sum , pd.getPoint());
		}
		return sum;
	}	
		
	public double sumAmt(){
		double sum = 0;
		RedeemPoint pd = null;
		for(int i=0,s=list.size(); i<s; i++){
			pd = (RedeemPoint)list.get(i);
			sum = Calc.add(sum , pd.getAmt());
		}
		return sum;
	}	

	public String toString(){
		RedeemPoint pd;
		StringBuffer b = new StringBuffer();
		b.append("RedeemPointList:");
		for(int i=0,S=list.size(); i<S ; i++){
			b.append(i);
			b.append(':');
			pd=(RedeemPoint)list.get(i);
			b.append(pd);
			b.append(' ');
		}
		return b.toString();
	}	
	
}
