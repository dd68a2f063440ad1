/*
 * A row of TB_ACCT_BAL for AbstractTbInfo's reflective SQL. Five of its seven fields form the key,
 * so toUpdateSQL sets only CR_BONUS_QTY and DB_BONUS_QTY and matches the other five in its where
 * clause.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ACCT_BAL.
 */
public class TbAcctBalInfo extends AbstractTbInfo {

	private String acctId;
	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;
	private Double crBonusQty;
	private Double dbBonusQty;
	private String regionId;

	public TbAcctBalInfo() {
		super("TB_ACCT_BAL", "REGION_ID", "ACCT_ID", "BONUS_ID", "BONUS_SDATE", "BONUS_EDATE");
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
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

	public Double getCrBonusQty() {
		return crBonusQty;
	}

	/**
	 * Takes any Number, such as a BigDecimal from a query, and stores its double value; null stays
	 * null. setDbBonusQty works the same way.
	 */
	public void setCrBonusQty(Number crBonusQty) {
		this.crBonusQty = crBonusQty == null ? null : Double.valueOf(crBonusQty.doubleValue());
	}

	public Double getDbBonusQty() {
		return dbBonusQty;
	}

	public void setDbBonusQty(Number dbBonusQty) {
		this.dbBonusQty = dbBonusQty == null ? null : Double.valueOf(dbBonusQty.doubleValue());
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

}
