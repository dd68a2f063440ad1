/*
 * Carries one merchant row of twenty strings plus rldMaxAmt. The constructor passes the table name
 * and MERCH_ID as its single column name to the base class. The string setters store their
 * argument unchanged. Unlike the numeric columns of the other row classes here, rldMaxAmt keeps
 * the Number it was given and is not converted to Double.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_MERCH.
 */
public class TbMerchInfo extends AbstractTbInfo {

	private String address;
	private String busIdNo;
	private String contact;
	private String countryCode;
	/**
	 * Kept as a string. No date format is parsed or checked here.
	 */
	private String effectiveDate;
	private String email;
	private String fax;
	private String mccCode;
	private String memId;
	private String merchAbbrName;
	private String merchEngName;
	private String merchId;
	private String merchLocName;
	private String status;
	private String tel;
	/**
	 * ud1 to ud5 are five free string columns with no fixed meaning in this class.
	 */
	private String ud1;
	private String ud2;
	private String ud3;
	private String ud4;
	private String ud5;
	/**
	 * Declared as Number, so it keeps whatever subtype the caller passed: a BigDecimal stays a
	 * BigDecimal and an Integer stays an Integer.
	 */
	private Number rldMaxAmt;

	public TbMerchInfo() {
		super("TB_MERCH", "MERCH_ID");
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBusIdNo() {
		return busIdNo;
	}

	public void setBusIdNo(String busIdNo) {
		this.busIdNo = busIdNo;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMccCode() {
		return mccCode;
	}

	public void setMccCode(String mccCode) {
		this.mccCode = mccCode;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getMerchAbbrName() {
		return merchAbbrName;
	}

	public void setMerchAbbrName(String merchAbbrName) {
		this.merchAbbrName = merchAbbrName;
	}

	public String getMerchEngName() {
		return merchEngName;
	}

	public void setMerchEngName(String merchEngName) {
		this.merchEngName = merchEngName;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getMerchLocName() {
		return merchLocName;
	}

	public void setMerchLocName(String merchLocName) {
		this.merchLocName = merchLocName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUd1() {
		return ud1;
	}

	public void setUd1(String ud1) {
		this.ud1 = ud1;
	}

	public String getUd2() {
		return ud2;
	}

	public void setUd2(String ud2) {
		this.ud2 = ud2;
	}

	public String getUd3() {
		return ud3;
	}

	public void setUd3(String ud3) {
		this.ud3 = ud3;
	}

	public String getUd4() {
		return ud4;
	}

	public void setUd4(String ud4) {
		this.ud4 = ud4;
	}

	public String getUd5() {
		return ud5;
	}

	public void setUd5(String ud5) {
		this.ud5 = ud5;
	}

	/**
	 * Returns the same object handed to setRldMaxAmt, or null. Callers needing a double must call
	 * doubleValue themselves and guard against null first.
	 */
	public Number getRldMaxAmt() {
		return rldMaxAmt;
	}

	/**
	 * Stores the reference without conversion, unlike the Double setters in the sibling row
	 * classes. A null argument clears the value.
	 */
	public void setRldMaxAmt(Number rldMaxAmt) {
		this.rldMaxAmt = rldMaxAmt;
	}
}
