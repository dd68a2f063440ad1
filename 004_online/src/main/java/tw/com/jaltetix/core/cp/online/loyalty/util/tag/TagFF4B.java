/*
 * Holds one bonus inquiry entry, a bonus type and a coupon id, parsed from a twelve-character hex
 * string.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.ISOUtil;

public class TagFF4B implements ITag {
	public static final int Length = 12;
	public static final int TypeStrLen = 2;
	public static final int CidStrLen = 10;

	public static final String Bnous_Type_Points = "P";
	public static final String Bnous_Type_Coupon = "C";
	public static final String Bnous_Type_All = "A";
	public static final String Bnous_Type_All_X = "X";

	private String bonusType;
	private String couponId;

	public TagFF4B() {
	}

	public TagFF4B(String hostBonusInquiryStr) {
		this.parse(hostBonusInquiryStr);
	}

	public void parse(String hostBonusInquiryStr) {
		int idx = 0;
		// Input shorter than Length leaves both fields unchanged, and null input throws on
		// length().
		if (hostBonusInquiryStr.length() >= Length) {
			
			int typeStart = idx;
			idx += TypeStrLen;
			// The first two hex characters decode to one byte, giving a one-character type
			// comparable with the Bnous_Type constants.
			bonusType = new String(ISOUtil.hex2byte(hostBonusInquiryStr.substring(typeStart, idx)));
			
			int couponStart = idx;
			idx += CidStrLen;
			// The next ten characters are kept as hex text, not decoded.
			couponId = hostBonusInquiryStr.substring(couponStart, idx);			
		}
	}

	public String toTag() {
		StringBuffer strb = new StringBuffer();
		// Both fields are appended as stored, so bonusType is not hex-encoded again, and a null
		// field appears as the text null.
		strb.append(bonusType);
		strb.append(couponId);
		return strb.toString();		
	}

	public String getBonusType() {
		return bonusType;
	}

	public void setBonusType(String param) {
		this.bonusType = param;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String param) {
		this.couponId = param;
	}
}
