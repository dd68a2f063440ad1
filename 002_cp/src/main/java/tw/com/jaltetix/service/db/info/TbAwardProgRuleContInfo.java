/*
 * Holds one row of TB_AWARD_PROG_RULE_CONT as a bean with one string field, bonusId, and passes
 * only the table name to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_PROG_RULE_CONT.
 */
public class TbAwardProgRuleContInfo extends AbstractTbInfo {

	private String bonusId;

	public TbAwardProgRuleContInfo() {
		super("TB_AWARD_PROG_RULE_CONT");
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

}
