/*
 * Carries one discount-level row. The constructor passes only the table name to the base class,
 * and every setter stores its value unchanged except discount, which is turned into a Double.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_DISCOUNT_LEVEL.
 */
public class TbDiscountLevelInfo extends AbstractTbInfo {

	private Double discount;
	private String discountExpiryDate;

	public TbDiscountLevelInfo() {
		super("TB_DISCOUNT_LEVEL");
	}

	public Double getDiscount() {
		return discount;
	}

	/**
	 * Any Number is accepted and widened through doubleValue, so an Integer 5 is kept as 5.0. A
	 * null argument stays null.
	 */
	public void setDiscount(Number discount) {
		this.discount = discount == null ? null : Double.valueOf(discount.doubleValue());
	}

	public String getDiscountExpiryDate() {
		return discountExpiryDate;
	}

	public void setDiscountExpiryDate(String discountExpiryDate) {
		this.discountExpiryDate = discountExpiryDate;
	}

}
