/*
 * Holds one row of TB_PERSO_DTL as fourteen String fields, each with a getter and setter. The
 * constructor passes only the table name to AbstractTbInfo. There are no numeric fields, so every
 * value, including dates and flags, is stored exactly as given: no parsing, trimming or
 * validation, and null is allowed everywhere.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_PERSO_DTL.
 */
public class TbPersoDtlInfo extends AbstractTbInfo {

	private String associatorId;
	/**
	 * birthday and expiryDate are plain strings, and this class never checks their format.
	 */
	private String birthday;
	private String cardNo;
	private String cardProduct;
	private String cardStatus;
	private String custId;
	private String expiryDate;
	private String gender;
	private String keyVersion;
	private String memId;
	private String pbValidEdate;
	/**
	 * pbValidSdate and pbValidEdate are set independently. Nothing here checks that the start
	 * comes before the end.
	 */
	private String pbValidSdate;
	private String persoBatchNo;
	private String status;

	public TbPersoDtlInfo() {
		// Only the table name goes to the superclass. No column names are passed, unlike
		// TbOnlTxnInfo.
		super("TB_PERSO_DTL");
	}

	public String getAssociatorId() {
		return associatorId;
	}

	public void setAssociatorId(String associatorId) {
		this.associatorId = associatorId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardProduct() {
		return cardProduct;
	}

	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getKeyVersion() {
		return keyVersion;
	}

	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getPbValidEdate() {
		return pbValidEdate;
	}

	public void setPbValidEdate(String pbValidEdate) {
		this.pbValidEdate = pbValidEdate;
	}

	public String getPbValidSdate() {
		return pbValidSdate;
	}

	public void setPbValidSdate(String pbValidSdate) {
		this.pbValidSdate = pbValidSdate;
	}

	public String getPersoBatchNo() {
		return persoBatchNo;
	}

	public void setPersoBatchNo(String persoBatchNo) {
		this.persoBatchNo = persoBatchNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
