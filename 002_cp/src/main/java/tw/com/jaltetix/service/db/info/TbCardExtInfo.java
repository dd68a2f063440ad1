/*
 * Holds one row of TB_CARD_EXT: card number and expiry date, a discount value, and the start and
 * end of that discount's validity. The constructor passes only the table name to the superclass.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CARD_EXT.
 */
public class TbCardExtInfo extends AbstractTbInfo {

	private String cardNo;
	private Double discount;
	private String discountValidEdate;
	private String discountValidSdate;
	private String expiryDate;

	public TbCardExtInfo() {
		super("TB_CARD_EXT");
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Number discount) {
		// Any Number is converted with doubleValue, so 0.85f arrives as about 0.8500000238; null
		// stays null.
		this.discount = discount == null ? null : Double.valueOf(discount.doubleValue());
	}

	public String getDiscountValidEdate() {
		return discountValidEdate;
	}

	public void setDiscountValidEdate(String discountValidEdate) {
		this.discountValidEdate = discountValidEdate;
	}

	public String getDiscountValidSdate() {
		return discountValidSdate;
	}

	public void setDiscountValidSdate(String discountValidSdate) {
		this.discountValidSdate = discountValidSdate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

}
