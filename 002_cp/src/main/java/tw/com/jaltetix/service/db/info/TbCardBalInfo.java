/*
 * Holds one row of TB_CARD_BAL, with per-card bonus quantities as Double and card, bonus and date
 * columns as String. The constructor hands the superclass the table name followed by five column
 * names, the same five values that TbCardBalPK carries. getCardNoDefault exposes cardNo a second
 * time.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CARD_BAL.
 */
public class TbCardBalInfo extends AbstractTbInfo {

	private Double balBonusQty;
	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;
	private String cardNo;
	private Double crBonusQty;
	private Double dbBonusQty;
	private String expiryDate;
	private Double extendQty;

	public TbCardBalInfo() {
		// The column names follow the table name in alphabetical order and match the fields of
		// TbCardBalPK one to one; changing one list without the other leaves them out of step.
		super("TB_CARD_BAL", "BONUS_EDATE", "BONUS_ID", "BONUS_SDATE", "CARD_NO", "EXPIRY_DATE");
	}

	public Double getBalBonusQty() {
		return balBonusQty;
	}

	public void setBalBonusQty(Number balBonusQty) {
		// null stays null; any other Number is read with doubleValue, so a Long 100 is stored as
		// 100.0.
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

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * The card number (not a column of its own).
	 */
	public String getCardNoDefault() {
		// Reads the same field as getCardNo and has no setter of its own, so it returns whatever
		// setCardNo last stored.
		return cardNo;
	}

	public Double getCrBonusQty() {
		return crBonusQty;
	}

	public void setCrBonusQty(Number crBonusQty) {
		this.crBonusQty = crBonusQty == null ? null : Double.valueOf(crBonusQty.doubleValue());
	}

	public Double getDbBonusQty() {
		return dbBonusQty;
	}

	public void setDbBonusQty(Number dbBonusQty) {
		this.dbBonusQty = dbBonusQty == null ? null : Double.valueOf(dbBonusQty.doubleValue());
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Double getExtendQty() {
		return extendQty;
	}

	public void setExtendQty(Number extendQty) {
		this.extendQty = extendQty == null ? null : Double.valueOf(extendQty.doubleValue());
	}

}
