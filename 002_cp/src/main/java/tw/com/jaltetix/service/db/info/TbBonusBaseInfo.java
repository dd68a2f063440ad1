/*
 * Holds one row of TB_BONUS_BASE: a bonus base and card product, a balance type, and four bonus
 * ids numbered 1 to 4, all as strings. The constructor names BONUS_BASE and CARD_PRODUCT after the
 * table, the same pair that TbBonusBasePK holds.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS_BASE.
 */
public class TbBonusBaseInfo extends AbstractTbInfo {

	private String balanceType;
	private String bonusBase;
	private String cardProduct;
	/**
	 * Four separate fields, not a list. Code that reads them must handle each of the four by name,
	 * and any of them may be null.
	 */
	private String point1BonusId;
	private String point2BonusId;
	private String point3BonusId;
	private String point4BonusId;

	public TbBonusBaseInfo() {
		// BONUS_BASE and CARD_PRODUCT match the bonusBase and cardProduct fields and must be kept
		// in step with them by hand.
		super("TB_BONUS_BASE", "BONUS_BASE", "CARD_PRODUCT");
	}

	public String getBalanceType() {
		return balanceType;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getBonusBase() {
		return bonusBase;
	}

	public void setBonusBase(String bonusBase) {
		this.bonusBase = bonusBase;
	}

	public String getCardProduct() {
		return cardProduct;
	}

	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}

	public String getPoint1BonusId() {
		return point1BonusId;
	}

	public void setPoint1BonusId(String point1BonusId) {
		this.point1BonusId = point1BonusId;
	}

	public String getPoint2BonusId() {
		return point2BonusId;
	}

	public void setPoint2BonusId(String point2BonusId) {
		this.point2BonusId = point2BonusId;
	}

	public String getPoint3BonusId() {
		return point3BonusId;
	}

	public void setPoint3BonusId(String point3BonusId) {
		this.point3BonusId = point3BonusId;
	}

	public String getPoint4BonusId() {
		return point4BonusId;
	}

	public void setPoint4BonusId(String point4BonusId) {
		this.point4BonusId = point4BonusId;
	}

}
