/*
 * Holds one row of TB_BONUS_DTL with four strings. The constructor names BONUS_EDATE, BONUS_ID and
 * BONUS_SDATE, the three fields TbBonusDtlPK also holds.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS_DTL.
 */
public class TbBonusDtlInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;
	private String cycleMonth;

	public TbBonusDtlInfo() {
		// Passes three column names and leaves out CYCLE_MONTH, so cycleMonth is the only column
		// not named here.
		super("TB_BONUS_DTL", "BONUS_EDATE", "BONUS_ID", "BONUS_SDATE");
	}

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

	public String getCycleMonth() {
		return cycleMonth;
	}

	public void setCycleMonth(String cycleMonth) {
		this.cycleMonth = cycleMonth;
	}

}
