/*
 * A row of TB_APPOINT_LIST keyed by AL_SERNO alone, for AbstractTbInfo's reflective SQL.
 * toInsertSQL lists all thirty-two fields as columns, and toUpdateSQL sets the other thirty-one
 * where AL_SERNO matches. Many of its fields have the same names as those in
 * TbAppointListCancelInfo, but the two classes are independent and share no code, so a column
 * added to one is not added to the other.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_APPOINT_LIST.
 */
public class TbAppointListInfo extends AbstractTbInfo {

	private String addDate;
	private String addTime;
	/**
	 * The key column. SequenceGenerator.getAlSerno builds values of this kind: the date passed in,
	 * followed by the next SEQ_AL_SERNO value taken modulo 1000000 (1234567 becomes 234567), which
	 * StringUtil.pendingKey formats with length 6.
	 */
	private String alSerno;
	private String appointId;
	private String appointListDesc;
	private String appointType;
	private String aprvDate;
	private String aprvTime;
	private String aprvUserid;
	private String awardType;
	private String batchAddDate;
	private String batchAddRcode;
	private String batchAddTime;
	private String batchCancelDate;
	private String batchCancelRcode;
	private String batchCancelTime;
	private String bonusEdate;
	private String bonusId;
	/**
	 * The only numeric field, held as a Double, so toSqlValue writes it through
	 * NumberUtil.toSqlValue and quotes every other column as a string.
	 */
	private Double bonusQty;
	private String bonusSdate;
	private String calBaseDay;
	private String cancelDate;
	private String cancelTime;
	private String expiryDate;
	private String infile;
	/**
	 * SequenceGenerator.getLmsInvoiceNo builds values of the same date-plus-six-place form from
	 * SEQ_LMS_INVOICE_NO.
	 */
	private String lmsInvoiceNo;
	private String parDay;
	private String parMon;
	private String progId;
	/**
	 * infile has no capital letter, so toColumnName maps it to INFILE with no underscore. An
	 * underscore goes only before a capital that follows a lowercase letter or digit.
	 */
	private String uptDate;
	private String uptTime;
	/**
	 * uptUserid becomes UPT_USERID: only the capital U gets an underscore before it, so renaming a
	 * field changes the column it writes.
	 */
	private String uptUserid;

	public TbAppointListInfo() {
		// Only AL_SERNO is a key, so toPK prints just that column, as TB_APPOINT_LIST(AL_SERNO=
		// followed by the value and a closing parenthesis.
		super("TB_APPOINT_LIST", "AL_SERNO");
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

	public String getAppointListDesc() {
		return appointListDesc;
	}

	public void setAppointListDesc(String appointListDesc) {
		this.appointListDesc = appointListDesc;
	}

	public String getAppointType() {
		return appointType;
	}

	public void setAppointType(String appointType) {
		this.appointType = appointType;
	}

	public String getAprvDate() {
		return aprvDate;
	}

	public void setAprvDate(String aprvDate) {
		this.aprvDate = aprvDate;
	}

	public String getAprvTime() {
		return aprvTime;
	}

	public void setAprvTime(String aprvTime) {
		this.aprvTime = aprvTime;
	}

	public String getAprvUserid() {
		return aprvUserid;
	}

	public void setAprvUserid(String aprvUserid) {
		this.aprvUserid = aprvUserid;
	}

	public String getAwardType() {
		return awardType;
	}

	public void setAwardType(String awardType) {
		this.awardType = awardType;
	}

	public String getBatchAddDate() {
		return batchAddDate;
	}

	public void setBatchAddDate(String batchAddDate) {
		this.batchAddDate = batchAddDate;
	}

	public String getBatchAddRcode() {
		return batchAddRcode;
	}

	public void setBatchAddRcode(String batchAddRcode) {
		this.batchAddRcode = batchAddRcode;
	}

	public String getBatchAddTime() {
		return batchAddTime;
	}

	public void setBatchAddTime(String batchAddTime) {
		this.batchAddTime = batchAddTime;
	}

	public String getBatchCancelDate() {
		return batchCancelDate;
	}

	public void setBatchCancelDate(String batchCancelDate) {
		this.batchCancelDate = batchCancelDate;
	}

	public String getBatchCancelRcode() {
		return batchCancelRcode;
	}

	public void setBatchCancelRcode(String batchCancelRcode) {
		this.batchCancelRcode = batchCancelRcode;
	}

	public String getBatchCancelTime() {
		return batchCancelTime;
	}

	public void setBatchCancelTime(String batchCancelTime) {
		this.batchCancelTime = batchCancelTime;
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
		// Accepts any Number and keeps its doubleValue(), with null kept as null. toEmpty bypasses
		// this setter and sets the field to null by reflection.
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}

	public String getCalBaseDay() {
		return calBaseDay;
	}

	public void setCalBaseDay(String calBaseDay) {
		this.calBaseDay = calBaseDay;
	}

	public String getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getInfile() {
		return infile;
	}

	/**
	 * Columns are written as SQL literals by toSqlValue, so this file name reaches toInsertSQL and
	 * toUpdateSQL only after StringUtil.toSqlValueWithSQuote has quoted it.
	 */
	public void setInfile(String infile) {
		this.infile = infile;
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

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getUptDate() {
		return uptDate;
	}

	public void setUptDate(String uptDate) {
		this.uptDate = uptDate;
	}

	public String getUptTime() {
		return uptTime;
	}

	public void setUptTime(String uptTime) {
		this.uptTime = uptTime;
	}

	public String getUptUserid() {
		return uptUserid;
	}

	public void setUptUserid(String uptUserid) {
		this.uptUserid = uptUserid;
	}

}
