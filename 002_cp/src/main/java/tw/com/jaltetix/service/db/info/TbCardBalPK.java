/*
 * Carries the five key values of a TB_CARD_BAL row as plain String properties with no validation.
 * It declares no equals or hashCode, so two instances holding the same values are equal only when
 * they are the same object.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_CARD_BAL.
 */
public class TbCardBalPK {

	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;
	private String cardNo;
	private String expiryDate;

	public String getBonusEdate() {
		return bonusEdate;
	}

	public void setBonusEdate(String bonusEdate) {
		this.bonusEdate = bonusEdate;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}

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
