/*
 * Holds one row of TB_APPOINT_RELOAD, with every column kept as a String and copied in and out
 * unchanged through the paired accessors. The constructor gives AbstractTbInfo the table name plus
 * AR_SERNO, whose value is held in arSerno. TbAppointReloadDtlInfo carries an arSerno field with
 * the same name and type.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_APPOINT_RELOAD.
 */
public class TbAppointReloadInfo extends AbstractTbInfo {

	private String acqMemId;
	private String arSerno;
	private String arSrc;
	private String balanceId;
	private String balanceType;
	private String bonusBase;
	private String cardNo;
	private String expiryDate;
	private String infile;
	private String merchId;
	private String parDay;
	private String parMon;
	private String regionId;
	/**
	 * status, like every field here, is a free String: this class neither checks nor restricts its
	 * value.
	 */
	private String status;
	/**
	 * validSdate and validEdate are Strings, so no date parsing or ordering happens when they are
	 * set, and whatever text is given comes back unchanged.
	 */
	private String validEdate;
	private String validSdate;

	public TbAppointReloadInfo() {
		// Across these classes the superclass is called with the table name followed by zero, one
		// or two column names; here the one name matches the arSerno field.
		super("TB_APPOINT_RELOAD", "AR_SERNO");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getArSerno() {
		return arSerno;
	}

	public void setArSerno(String arSerno) {
		this.arSerno = arSerno;
	}

	public String getArSrc() {
		return arSrc;
	}

	public void setArSrc(String arSrc) {
		this.arSrc = arSrc;
	}

	public String getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(String balanceId) {
		this.balanceId = balanceId;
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

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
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
	 * The infile accessors come last although the field is declared among the others; member order
	 * has no effect on behaviour.
	 */
	public String getInfile() {
		return infile;
	}

	public void setInfile(String infile) {
		this.infile = infile;
	}

}
