/*
 * Holds one row of TB_BAL_TRANSFER, with every column kept as a string and a plain getter and
 * setter for each. Unlike most rows here, the constructor gives AbstractTbInfo five column names
 * after the table name. Each of those names is the upper-case underscore form of a field in this
 * class. There is no numeric field, so no setter converts its value.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BAL_TRANSFER.
 */
public class TbBalTransferInfo extends AbstractTbInfo {

	private String acqMemId;
	private String balanceType;
	private String bonusBase;
	/**
	 * Declared among the other fields, but its getter and setter sit at the end of the class. It
	 * is a string like the rest.
	 */
	private String infile;
	private String btSrc;
	private String merchId;
	private String newBalanceId;
	private String newExpiryDate;
	private String origBalanceId;
	private String origExpiryDate;
	private String parDay;
	private String parMon;
	private String regionId;
	/**
	 * A free string, since no allowed values are checked here.
	 */
	private String status;
	/**
	 * The valid start and end dates are separate strings, and no order between them is enforced.
	 */
	private String validEdate;
	private String validSdate;

	public TbBalTransferInfo() {
		// BALANCE_TYPE, ORIG_BALANCE_ID, ORIG_EXPIRY_DATE, NEW_BALANCE_ID and NEW_EXPIRY_DATE
		// match balanceType and the four orig and new fields. These strings are written by hand,
		// so renaming those fields leaves the strings unchanged and the two must be kept in step.
		super("TB_BAL_TRANSFER", "BALANCE_TYPE", "ORIG_BALANCE_ID", "ORIG_EXPIRY_DATE", "NEW_BALANCE_ID", "NEW_EXPIRY_DATE");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getBalanceType() {
		return balanceType;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getBonusBase() {
		return bonusBase;
	}

	public void setBonusBase(String bonusBase) {
		this.bonusBase = bonusBase;
	}

	public String getBtSrc() {
		return btSrc;
	}

	public void setBtSrc(String btSrc) {
		this.btSrc = btSrc;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getNewBalanceId() {
		return newBalanceId;
	}

	public void setNewBalanceId(String newBalanceId) {
		this.newBalanceId = newBalanceId;
	}

	public String getNewExpiryDate() {
		return newExpiryDate;
	}

	public void setNewExpiryDate(String newExpiryDate) {
		this.newExpiryDate = newExpiryDate;
	}

	public String getOrigBalanceId() {
		return origBalanceId;
	}

	public void setOrigBalanceId(String origBalanceId) {
		this.origBalanceId = origBalanceId;
	}

	public String getOrigExpiryDate() {
		return origExpiryDate;
	}

	public void setOrigExpiryDate(String origExpiryDate) {
		this.origExpiryDate = origExpiryDate;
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

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
	 * Returns the raw string exactly as it was set.
	 */
	public String getInfile() {
		return infile;
	}

	public void setInfile(String infile) {
		this.infile = infile;
	}

}
