/*
 * Holds one row of TB_REDEEM_PROG_RULE_CON with a single String field, bonusId, stored as given.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_REDEEM_PROG_RULE_CON.
 */
public class TbRedeemProgRuleConInfo extends AbstractTbInfo {

	private String bonusId;

	public TbRedeemProgRuleConInfo() {
		super("TB_REDEEM_PROG_RULE_CON");
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

}
