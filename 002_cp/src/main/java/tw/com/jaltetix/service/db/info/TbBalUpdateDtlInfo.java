/*
 * Holds one row of TB_BAL_UPDATE_DTL: a card number, bonus id and dates, a quantity, a sign, a
 * status, an invoice number and parDay and parMon. All fields except bonusQty are strings.
 * bonusQty is a Double that its setter converts from any Number. Only the table name is passed to
 * AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BAL_UPDATE_DTL.
 */
public class TbBalUpdateDtlInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	/**
	 * Boxed so that a missing quantity stays null.
	 */
	private Double bonusQty;
	private String bonusSdate;
	private String cardNo;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String parDay;
	private String parMon;
	/**
	 * Stored as its own string and never applied to bonusQty here, so the quantity keeps whatever
	 * sign the caller passed.
	 */
	private String sign;
	private String status;

	public TbBalUpdateDtlInfo() {
		super("TB_BAL_UPDATE_DTL");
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

	/**
	 * Integer 30 becomes 30.0, Integer -30 becomes -30.0, and null is kept as null.
	 */
	public void setBonusQty(Number bonusQty) {
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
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

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
