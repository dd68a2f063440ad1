/*
 * Holds one row of TB_CUST_BAL: bonus balances per customer and region, with balBonusQty,
 * crBonusQty and dbBonusQty as Double from any Number and the rest as String. The constructor
 * lists five column names after the table name.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CUST_BAL.
 */
public class TbCustBalInfo extends AbstractTbInfo {

	private Double balBonusQty;
	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;
	private Double crBonusQty;
	private String custId;
	private Double dbBonusQty;
	private String regionId;

	public TbCustBalInfo() {
		// This list starts with region and customer rather than following the alphabetical field
		// order that TbCardBalInfo uses; the superclass receives the names exactly as listed.
		super("TB_CUST_BAL", "REGION_ID", "CUST_ID", "BONUS_ID", "BONUS_SDATE", "BONUS_EDATE");
	}

	public Double getBalBonusQty() {
		return balBonusQty;
	}

	public void setBalBonusQty(Number balBonusQty) {
		// balBonusQty is stored as given, not computed from crBonusQty and dbBonusQty; null stays
		// null.
		this.balBonusQty = balBonusQty == null ? null : Double.valueOf(balBonusQty.doubleValue());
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

	public void setCrBonusQty(Number crBonusQty) {
		this.crBonusQty = crBonusQty == null ? null : Double.valueOf(crBonusQty.doubleValue());
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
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
