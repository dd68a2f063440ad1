/*
 * Mutable input bean of strings for a date check: the campaign id, a period type and detail, the
 * transaction date and time, a validity window, and customer and card dates such as birthday,
 * activation and approval. No field is parsed or validated here; every value is stored and
 * returned exactly as given.
 */
package tw.com.jaltetix.core.campaign;

public class DateInfoIn {

	/**
	 * Named with a capital P; it is read and written only through getProgId and setProgId.
	 */
	private String ProgId;

	private String periodType;
	private String periodDtl;
	private String transDate;
	private String transTime;
	
	/**
	 * Start and end of the validity window are separate strings with no ordering check between
	 * them.
	 */
	private String validSdate;
	private String validEdate;

	private String custBirthday;
	private String activeDate;
	private String creditActiveDate;
	/**
	 * Its accessors are getPCode and setPCode, not getpCode.
	 */
	private String pCode;
	private String approvalDate;

	public String getActiveDate() {
		return activeDate;
	}
	public void setActiveDate(String activeDate) {
		this.activeDate = activeDate;
	}
	public String getApprovalDate() {
		return approvalDate;
	}
	public void setApprovalDate(String approvalDate) {
		this.approvalDate = approvalDate;
	}
	public String getCreditActiveDate() {
		return creditActiveDate;
	}
	public void setCreditActiveDate(String creditActiveDate) {
		this.creditActiveDate = creditActiveDate;
	}
	public String getCustBirthday() {
		return custBirthday;
	}
	public void setCustBirthday(String custBirthday) {
		this.custBirthday = custBirthday;
	}
	public String getPCode() {
		return pCode;
	}
	public void setPCode(String code) {
		// The parameter is named code, so no this. prefix is needed to reach the field.
		pCode = code;
	}
	public String getPeriodDtl() {
		return periodDtl;
	}
	public void setPeriodDtl(String periodDtl) {
		this.periodDtl = periodDtl;
	}
	public String getPeriodType() {
		return periodType;
	}
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}
	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getValidEdate() {
		return validEdate;
	}
	public void setValidEdate(String validEdate) {
		this.validEdate = validEdate;
	}
	public String getValidSdate() {
		return validSdate;
	}
	public void setValidSdate(String validSdate) {
		this.validSdate = validSdate;
	}
	
	/**
	 * 取得 交易所屬的活動編號。
	 */
	public String getProgId() {
		return ProgId;
	}
	
	/**
	 * 設定 交易所屬的活動編號。
	 */
	public void setProgId(String progId) {
		ProgId = progId;
	}
}
