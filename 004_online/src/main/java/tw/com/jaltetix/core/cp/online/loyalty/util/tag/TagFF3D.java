/*
 * Holds one coupon balance entry, an id and a quantity, read from a string whose first ten
 * characters are the id and whose next ten are the quantity. toTag writes the id followed by the
 * quantity as digits with the decimal point removed.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;

/**
 * FF3D: Coupon Bal Information
 * FF41: CouponSetId (String 10)
 * FF42: CouponQty (Number 10) (x,yyyyyyyy)
 * 
 * 其中 FF41 代表序號
 * FF42 代表數量
 */
 
public class TagFF3D implements ITag{

	public static final int Length=18;
	public static final int IdStrLen=10;
	public static final int QtyStrLen=10; //n10(x,yyyyyyyy)
	private String id;
	private double qty;
	
	public TagFF3D(){
		
	}
	
	public TagFF3D(String couponStr){
		this.parse(couponStr);
	}
	
	public void parse(String couponStr){
		int id_start=0,qty_start=0;
		int idx=0;
		
		
		// Input shorter than 20 characters is ignored, leaving id and qty as they were. Characters
		// past the twentieth are not read.
		if (couponStr.length()>=IdStrLen+QtyStrLen){
			id_start=idx;
			idx+=IdStrLen;
			id=couponStr.substring(id_start,idx);
		
			qty_start=idx;
			idx+=QtyStrLen;
			qty = AmountUtil.amtValue(couponStr.substring(qty_start,idx));
		}	
		
	}
	
	public String toTag(){
		
		StringBuffer strb=new StringBuffer();
		
		strb.append(id);
		
		String p = AmountUtil.format(qty, "00000000.00");
		
		// Under the pattern's eight integer and two fraction digits, dropping the point leaves ten
		// digits; for example, 12.5 would format as 00000012.50 and become 0000001250.
		int idx = p.indexOf('.');
		
		strb.append(p.substring(0, idx)+p.substring(idx+1));
		
		return strb.toString();
	}

	public String getId() {
		return id;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	
	public double getQty() {
		return qty;
	}

	
	public void setQty(double num) {
		this.qty = num;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("TagFF3D::[");
		sb.append(" id:=");
		sb.append(id);
		sb.append(" qty:=");
		sb.append(qty);
		
		sb.append("]");
		return sb.toString();
	}
	
}
