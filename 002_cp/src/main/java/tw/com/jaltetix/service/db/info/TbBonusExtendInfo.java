/*
 * Holds one row of TB_BONUS_EXTEND: a bonus id, its original start and end dates, the new start
 * and end dates, and a default new end date, all as strings. Only the table name goes to
 * AbstractTbInfo, and no value is parsed or checked.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS_EXTEND.
 */
public class TbBonusExtendInfo extends AbstractTbInfo {

	private String bonusId;
	private String newBonusEdate;
	/**
	 * A separate string from newBonusEdate. Neither setter fills in the other, so code that wants
	 * the default has to read this field itself.
	 */
	private String newBonusEdateDefault;
	private String newBonusSdate;
	private String origBonusEdate;
	private String origBonusSdate;

	public TbBonusExtendInfo() {
		super("TB_BONUS_EXTEND");
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getNewBonusEdate() {
		return newBonusEdate;
	}

	public void setNewBonusEdate(String newBonusEdate) {
		this.newBonusEdate = newBonusEdate;
	}

	public String getNewBonusEdateDefault() {
		return newBonusEdateDefault;
	}

	public void setNewBonusEdateDefault(String newBonusEdateDefault) {
		this.newBonusEdateDefault = newBonusEdateDefault;
	}

	public String getNewBonusSdate() {
		return newBonusSdate;
	}

	public void setNewBonusSdate(String newBonusSdate) {
		this.newBonusSdate = newBonusSdate;
	}

	public String getOrigBonusEdate() {
		return origBonusEdate;
	}

	public void setOrigBonusEdate(String origBonusEdate) {
		this.origBonusEdate = origBonusEdate;
	}

	public String getOrigBonusSdate() {
		return origBonusSdate;
	}

	public void setOrigBonusSdate(String origBonusSdate) {
		this.origBonusSdate = origBonusSdate;
	}

}
