/*
 * Holds the two String values, card number and expiry date, that TbCardInfo passes as column names
 * to its superclass.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_CARD.
 */
public class TbCardPK {

	private String cardNo;
	private String expiryDate;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

}
