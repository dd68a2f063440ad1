/*
 * Carries one row of fourteen strings. The constructor passes only the table name to the base
 * class. Every setter stores its argument exactly as given, with no trimming, format check or
 * conversion, so date, time and code columns are all plain text.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_MANAG_TXN.
 */
public class TbManagTxnInfo extends AbstractTbInfo {

	/**
	 * No date format is parsed or enforced here, so edcDate and edcTime may hold any text,
	 * including null.
	 */
	private String edcDate;
	private String edcTime;
	/**
	 * field1 and field2 are generic string columns with no further structure in this class.
	 */
	private String field1;
	private String field2;
	private String isoField3;
	private String merchId;
	private String onlRcode;
	private String pCode;
	/**
	 * parDay and parMon are strings, so a value such as "05" keeps its leading zero.
	 */
	private String parDay;
	private String parMon;
	private String respCode;
	private String samId;
	/**
	 * Any status string is accepted. No set of values or transitions between them is checked.
	 */
	private String status;
	private String termId;

	public TbManagTxnInfo() {
		super("TB_MANAG_TXN");
	}

	public String getEdcDate() {
		return edcDate;
	}

	public void setEdcDate(String edcDate) {
		this.edcDate = edcDate;
	}

	public String getEdcTime() {
		return edcTime;
	}

	public void setEdcTime(String edcTime) {
		this.edcTime = edcTime;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public String getIsoField3() {
		return isoField3;
	}

	public void setIsoField3(String isoField3) {
		this.isoField3 = isoField3;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getOnlRcode() {
		return onlRcode;
	}

	public void setOnlRcode(String onlRcode) {
		this.onlRcode = onlRcode;
	}

	public String getPCode() {
		return pCode;
	}

	public void setPCode(String pCode) {
		this.pCode = pCode;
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

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getSamId() {
		return samId;
	}

	public void setSamId(String samId) {
		this.samId = samId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

}
