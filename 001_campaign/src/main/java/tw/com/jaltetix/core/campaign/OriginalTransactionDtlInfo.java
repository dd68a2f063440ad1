/*
 * Plain holder for the details of an original transaction: an id, card number and expiry, bonus
 * start and end dates, invoice number, P code and transaction code. All are kept as strings with
 * no checks or defaults, so each field is null until set.
 */
package tw.com.jaltetix.core.campaign;

public class OriginalTransactionDtlInfo {
	private String id;
	private String cardNo;
	private String expiryDate; // YYYYMMDD
	private String bonusSDate;
	private String bonusEDate;	
	private String lmsInvoiceNo;
	private String pCode;
	private String txnCode;
	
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}
	public String getPCode() {
		return pCode;
	}
	/**
	 * Because the accessors are getPCode/setPCode, JavaBeans introspection names this property
	 * PCode, not pCode, since its first two letters are upper case.
	 */
	public void setPCode(String code) {
		pCode = code;
	}
	public String getTxnCode() {
		return txnCode;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
	public String getBonusEDate() {
		return bonusEDate;
	}
	public void setBonusEDate(String bonusEDate) {
		this.bonusEDate = bonusEDate;
	}
	public String getBonusSDate() {
		return bonusSDate;
	}
	public void setBonusSDate(String bonusSDate) {
		this.bonusSDate = bonusSDate;
	}
}
