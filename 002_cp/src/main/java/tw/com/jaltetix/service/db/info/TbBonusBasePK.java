/*
 * Holds the two key strings of TB_BONUS_BASE. It has no equals or hashCode of its own, so two
 * instances compare by identity.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_BONUS_BASE.
 */
public class TbBonusBasePK {

	private String bonusBase;
	private String cardProduct;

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

}
