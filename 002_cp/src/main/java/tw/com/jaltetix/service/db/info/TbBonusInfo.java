/*
 * Holds one row of TB_BONUS with string id, name, nature, type and print type, plus a Double
 * discount percent. The constructor names BONUS_ID after the table, the upper-case form of the
 * bonusId field.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS.
 */
public class TbBonusInfo extends AbstractTbInfo {

	private String bonusId;
	private String bonusName;
	private String bonusNature;
	private String bonusType;
	/**
	 * Boxed Double, so a missing discount stays null rather than 0.0.
	 */
	private Double discountPercent;
	private String printType;

	public TbBonusInfo() {
		// BONUS_ID is the only column named, and it must be kept in step with the bonusId field by
		// hand.
		super("TB_BONUS", "BONUS_ID");
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getBonusName() {
		return bonusName;
	}

	public void setBonusName(String bonusName) {
		this.bonusName = bonusName;
	}

	public String getBonusNature() {
		return bonusNature;
	}

	public void setBonusNature(String bonusNature) {
		this.bonusNature = bonusNature;
	}

	public String getBonusType() {
		return bonusType;
	}

	public void setBonusType(String bonusType) {
		this.bonusType = bonusType;
	}

	public Double getDiscountPercent() {
		return discountPercent;
	}

	/**
	 * No scaling is applied: Integer 15 is stored as 15.0 and BigDecimal 0.15 as 0.15, so
	 * whichever form the caller uses is kept as given.
	 */
	public void setDiscountPercent(Number discountPercent) {
		this.discountPercent = discountPercent == null ? null : Double.valueOf(discountPercent.doubleValue());
	}

	public String getPrintType() {
		return printType;
	}

	public void setPrintType(String printType) {
		this.printType = printType;
	}

}
