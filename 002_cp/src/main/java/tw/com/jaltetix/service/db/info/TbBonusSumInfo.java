/*
 * Holds one row of TB_BONUS_SUM as a mutable bean with a getter and setter per column. The four
 * quantity and balance columns (openBal, crBonusQty, dbBonusQty, closeBal) are kept as Double and
 * filled from any Number, and the rest are kept as String. The constructor gives the superclass
 * the table name alone.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS_SUM.
 */
public class TbBonusSumInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	private String bonusSdate;
	private String cardProduct;
	/**
	 * No code here ties closeBal to openBal, crBonusQty and dbBonusQty; each one is set on its own
	 * and may be null independently of the others.
	 */
	private Double closeBal;
	private Double crBonusQty;
	private Double dbBonusQty;
	private Double openBal;
	private String parDay;
	private String parMon;
	private String procDate;

	public TbBonusSumInfo() {
		// The superclass gets only the table name, with no column list after it.
		super("TB_BONUS_SUM");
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

	public String getCardProduct() {
		return cardProduct;
	}

	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}

	public Double getCloseBal() {
		return closeBal;
	}

	public void setCloseBal(Number closeBal) {
		// Converts through doubleValue, so a BigDecimal of 1234.50 becomes 1234.5 and digits
		// beyond double precision are lost; null is kept as null.
		this.closeBal = closeBal == null ? null : Double.valueOf(closeBal.doubleValue());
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

	public Double getOpenBal() {
		return openBal;
	}

	public void setOpenBal(Number openBal) {
		this.openBal = openBal == null ? null : Double.valueOf(openBal.doubleValue());
	}

	public String getParDay() {
		return parDay;
	}

	public void setParDay(String parDay) {
		this.parDay = parDay;
	}

	public String getParMon() {
		return parMon;
	}

	public void setParMon(String parMon) {
		this.parMon = parMon;
	}

	public String getProcDate() {
		return procDate;
	}

	public void setProcDate(String procDate) {
		this.procDate = procDate;
	}

}
