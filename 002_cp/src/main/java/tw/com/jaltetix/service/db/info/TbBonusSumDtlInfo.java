/*
 * Holds one row of TB_BONUS_SUM_DTL as a mutable bean, with one private field, getter and setter
 * per column. Text and date columns are kept as String and the single quantity column as Double,
 * and the constructor hands only the table name to the superclass.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS_SUM_DTL.
 */
public class TbBonusSumDtlInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	private Double bonusQty;
	private String bonusSdate;
	private String cardProduct;
	private String parDay;
	private String parMon;
	private String procDate;
	private String sumType;

	public TbBonusSumDtlInfo() {
		// Only the table name is passed up; unlike TbCardInfo, no column names follow it.
		super("TB_BONUS_SUM_DTL");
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

	public Double getBonusQty() {
		return bonusQty;
	}

	public void setBonusQty(Number bonusQty) {
		// Any Number is widened to double and boxed, so an Integer 7 is stored as 7.0; null stays
		// null rather than becoming zero.
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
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

	public String getSumType() {
		return sumType;
	}

	public void setSumType(String sumType) {
		this.sumType = sumType;
	}

}
