/*
 * Holds one TB_TERM row as mutable String fields, each read and written through a plain getter and
 * setter with no validation, trimming or format check. The no-argument constructor passes the
 * table name and the two key column names, MERCH_ID and TERM_ID, to AbstractTbInfo. The fields
 * merchId and termId carry those key values, and TbTermPK holds the same pair on its own. No
 * setter touches another field, so callers can fill fields in any order and leave any of them
 * null.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TERM.
 */
public class TbTermInfo extends AbstractTbInfo {

	/**
	 * Every field here is a String, including dates, times and version numbers. Values therefore
	 * pass through exactly as given, with no conversion. Ordering is plain string comparison, and
	 * a null stays null.
	 */
	private String aprvDate;
	private String aprvTime;
	private String aprvUserid;
	private String dwParVerno;
	private String ecrId;
	private String effectiveDate;
	private String func;
	/**
	 * keyVersion and previousKeyVersion are stored independently. Setting keyVersion never moves
	 * the old value into previousKeyVersion, so a caller that rotates them must set both.
	 */
	private String keyVersion;
	private String latestSettleDay;
	private String memId;
	private String merchId;
	private String parGenDate;
	private String parGenTime;
	/**
	 * parVerno is held apart from dwParVerno and from parGenDate and parGenTime; no setter here
	 * updates any of the others.
	 */
	private String parVerno;
	private String previousKeyVersion;
	private String samId;
	private String status;
	private String storeCounterId;
	private String termId;
	private String termType;
	private String termVendor;
	private String terminationDate;
	/**
	 * ud1 through ud5 are five independent String fields that this class stores and returns
	 * without interpretation.
	 */
	private String ud1;
	private String ud2;
	private String ud3;
	private String ud4;
	private String ud5;
	private String uptDate;
	private String uptTime;
	private String uptUserid;

	/**
	 * The table name comes first, then the key columns with MERCH_ID before TERM_ID, matching the
	 * field pair merchId and termId. How they are used is decided by AbstractTbInfo, not by this
	 * class.
	 */
	public TbTermInfo() {
		super("TB_TERM", "MERCH_ID", "TERM_ID");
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

	public String getDwParVerno() {
		return dwParVerno;
	}

	public void setDwParVerno(String dwParVerno) {
		this.dwParVerno = dwParVerno;
	}

	public String getEcrId() {
		return ecrId;
	}

	public void setEcrId(String ecrId) {
		this.ecrId = ecrId;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public String getKeyVersion() {
		return keyVersion;
	}

	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}

	public String getLatestSettleDay() {
		return latestSettleDay;
	}

	public void setLatestSettleDay(String latestSettleDay) {
		this.latestSettleDay = latestSettleDay;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getMerchId() {
		return merchId;
	}

	/**
	 * Together with setTermId, this sets the values for the two key columns named in the
	 * constructor. Nothing here stops them from being changed later.
	 */
	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getParGenDate() {
		return parGenDate;
	}

	public void setParGenDate(String parGenDate) {
		this.parGenDate = parGenDate;
	}

	public String getParGenTime() {
		return parGenTime;
	}

	public void setParGenTime(String parGenTime) {
		this.parGenTime = parGenTime;
	}

	public String getParVerno() {
		return parVerno;
	}

	public void setParVerno(String parVerno) {
		this.parVerno = parVerno;
	}

	public String getPreviousKeyVersion() {
		return previousKeyVersion;
	}

	public void setPreviousKeyVersion(String previousKeyVersion) {
		this.previousKeyVersion = previousKeyVersion;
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

	public String getStoreCounterId() {
		return storeCounterId;
	}

	public void setStoreCounterId(String storeCounterId) {
		this.storeCounterId = storeCounterId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getTermVendor() {
		return termVendor;
	}

	public void setTermVendor(String termVendor) {
		this.termVendor = termVendor;
	}

	public String getTerminationDate() {
		return terminationDate;
	}

	public void setTerminationDate(String terminationDate) {
		this.terminationDate = terminationDate;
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
