package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

public class ProductInfo {
	public static final String CTX_KEY = "Tag0xFF49";	
	private static final int PROD_CODE_LEN = 4;	
	private static final int PROD_CODE_LEN_SUF = 4;	
	private String prodCode = null;
	private static final int PROD_QTY_LEN = 6;	
	private int qty;	

	
	/**
	 * Parses the FF49 data: 4-char prefix (skipped), 4-char product code, 6-digit quantity.
	 * @param data
	 */
	public ProductInfo(String data) {
		
		// Only data of exactly 14 characters is parsed. Anything else leaves prodCode null and qty
		// 0.
		if (data != null && data.length() == (PROD_CODE_LEN + PROD_CODE_LEN_SUF + PROD_QTY_LEN)) {
			int currentPos = 0;
			// Skips the 4-character prefix. The += inside each call advances currentPos, so
			// "AAAABBBB000003" gives prodCode "BBBB" and qty 3.
			data.substring(currentPos, currentPos+=PROD_CODE_LEN);
			prodCode = data.substring(currentPos, currentPos+=PROD_CODE_LEN_SUF);
			// A non-digit quantity throws NumberFormatException.
			qty = Integer.parseInt(data.substring(currentPos, currentPos+=PROD_QTY_LEN));			
		} 

	}

	/**
	 * @return the prodCode
	 */
	public String getProdCode() {
		return prodCode;
	}

	/**
	 * @return the qty
	 */
	public int getQty() {
		return qty;
	}

	/**
	 * @param prodCode the prodCode to set
	 */
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}

	/**
	 * @param qty the qty to set
	 */
	public void setQty(int qty) {
		this.qty = qty;
	}

}
