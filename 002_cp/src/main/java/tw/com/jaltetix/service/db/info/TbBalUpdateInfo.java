/*
 * Holds one row of TB_BAL_UPDATE as a mutable bean with only string columns: card, member,
 * merchant, terminal, POS and counter ids, batch and invoice numbers, expiry date, transaction
 * date and time, and parDay and parMon. No setter converts or checks its value. Only the table
 * name is passed to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BAL_UPDATE.
 */
public class TbBalUpdateInfo extends AbstractTbInfo {

	private String acqMemId;
	private String batchNo;
	private String cardNo;
	private String expiryDate;
	private String issMemId;
	private String lmsInvoiceNo;
	private String merchId;
	/**
	 * The field starts with a lower-case letter followed by a capital, which affects how its bean
	 * property is named; see getPCode.
	 */
	private String pCode;
	private String parDay;
	private String parMon;
	private String posId;
	private String storeCounterId;
	private String termId;
	/**
	 * The transaction date and time are separate strings, and nothing here combines or parses
	 * them.
	 */
	private String txnDate;
	private String txnTime;

	public TbBalUpdateInfo() {
		super("TB_BAL_UPDATE");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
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

	public String getIssMemId() {
		return issMemId;
	}

	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	/**
	 * Under the JavaBeans naming rule, getPCode and setPCode name a property called PCode, not
	 * pCode. A name whose first two letters are capitals is not decapitalized, so reflective
	 * mappers that follow that rule look for PCode.
	 */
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

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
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

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getTxnTime() {
		return txnTime;
	}

	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}

}
