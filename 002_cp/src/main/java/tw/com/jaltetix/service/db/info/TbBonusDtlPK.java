/*
 * Holds the three key strings of TB_BONUS_DTL: bonus id, start date and end date. It overrides
 * neither equals nor hashCode, so two instances compare by identity.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_BONUS_DTL.
 */
public class TbBonusDtlPK {

	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;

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

}
