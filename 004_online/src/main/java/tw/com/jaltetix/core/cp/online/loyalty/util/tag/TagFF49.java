/*
 * Holds a product code and quantity and converts them to and from a hex string tag: eight code
 * characters padded on the right with 'F', followed by the quantity.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.ISOUtil;

public class TagFF49 implements ITag {
	private String prodCode = "";
	private int prodQty = 0;
	
	public TagFF49(){
	}
	
	public TagFF49(String data){
		this.parse(data);
	}

	public void parse(String hexString){
		// A string shorter than eight characters leaves both fields at their defaults. Any
		// characters after the eighth must be decimal digits, or parseInt throws.
		if (hexString != null) {
			if (hexString.length() >= 8)
				this.prodCode = ISOUtil.unPadRight(hexString.substring(0, 8).toUpperCase(), 'F');
			
			if (hexString.length() > 8) {
				this.prodQty = Integer.parseInt(hexString.substring(8));
			}
		}
	}
	public String getProdCode() {
		return prodCode;
	}
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	public int getProdQty() {
		return prodQty;
	}
	public void setProdQty(int prodQty) {
		this.prodQty = prodQty;
	}

	public String toTag() {
		// Longer codes are cut to eight characters and the quantity is zero-padded to six digits,
		// so 12345678 and 1234 give 12345678001234.
		String code = prodCode == null ? "" : 
			(prodCode.length() >= 8 ? prodCode.substring(0,8) : prodCode);				
		return ISOUtil.padRight(code, 8, 'F') + ISOUtil.padLeft(prodQty+"", 6, '0');
	}

	public String toString() {
		return "TagFF49 [prodCode=" + prodCode + ", prodQty=" + prodQty + "]";
	}
	
}
