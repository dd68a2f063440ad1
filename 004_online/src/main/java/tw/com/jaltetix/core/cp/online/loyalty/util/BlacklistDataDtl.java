package tw.com.jaltetix.core.cp.online.loyalty.util;

import tw.com.jaltetix.util.ISOUtil;

/**
 * One blacklisted card of the blacklist download (DF65).
 */
public class BlacklistDataDtl {

	private String cardNo;
	private String expiryDate;

	/**
	 * @return the card as in tag FF25 (two-digit length, then the number) followed by the expiry
	 *         date, e.g. "16" + 16 digits + "29991231"
	 */
	public String toTag() {
		return ISOUtil.padLeft(String.valueOf(cardNo.length()), 2, '0') + cardNo + expiryDate;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
}
