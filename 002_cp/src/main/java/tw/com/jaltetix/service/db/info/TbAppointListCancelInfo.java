/*
 * A row of TB_APPOINT_LIST_CANCEL handled through AbstractTbInfo's reflection, with each instance
 * field a column named from it (cancelLmsInvoiceNo becomes CANCEL_LMS_INVOICE_NO). It passes no
 * key columns, so isKey matches nothing: toPK yields TB_APPOINT_LIST_CANCEL() and toUpdateSQL puts
 * all fifteen columns in its set clause.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_APPOINT_LIST_CANCEL.
 */
public class TbAppointListCancelInfo extends AbstractTbInfo {

	private String addDate;
	private String addTime;
	private String alSerno;
	private String appointId;
	private String appointType;
	private String bonusEdate;
	private String bonusId;
	/**
	 * This is the only numeric field, so it is the only one toSqlValue writes through NumberUtil.
	 * Every other column is quoted as a string by StringUtil.toSqlValueWithSQuote.
	 */
	private Double bonusQty;
	private String bonusSdate;
	private String cancelLmsInvoiceNo;
	private String cancelStatus;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String parDay;
	private String parMon;

	/**
	 * An empty key list is a valid varargs call: keyColumns is then a zero-length array, not null,
	 * so the loop in isKey runs zero times.
	 */
	public TbAppointListCancelInfo() {
		super("TB_APPOINT_LIST_CANCEL");
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAlSerno() {
		return alSerno;
	}

	public void setAlSerno(String alSerno) {
		this.alSerno = alSerno;
	}

	public String getAppointId() {
		return appointId;
	}

	public void setAppointId(String appointId) {
		this.appointId = appointId;
	}

	public String getAppointType() {
		return appointType;
	}

	public void setAppointType(String appointType) {
		this.appointType = appointType;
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
	 * Any Number, such as a BigDecimal that DBService.toValue returns, is stored as its double
	 * value; null stays null.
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

	public String getCancelLmsInvoiceNo() {
		return cancelLmsInvoiceNo;
	}

	public void setCancelLmsInvoiceNo(String cancelLmsInvoiceNo) {
		this.cancelLmsInvoiceNo = cancelLmsInvoiceNo;
	}

	public String getCancelStatus() {
		return cancelStatus;
	}

	public void setCancelStatus(String cancelStatus) {
		this.cancelStatus = cancelStatus;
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

}
