package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_DISCOUNT_LEVEL.
 */
public class TbDiscountLevelInfo extends AbstractTbInfo {

	private String discount;
	private String discountExpiryDate;

	public TbDiscountLevelInfo() {
		super("TB_DISCOUNT_LEVEL");
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscountExpiryDate() {
		return discountExpiryDate;
	}

	public void setDiscountExpiryDate(String discountExpiryDate) {
		this.discountExpiryDate = discountExpiryDate;
	}

}
