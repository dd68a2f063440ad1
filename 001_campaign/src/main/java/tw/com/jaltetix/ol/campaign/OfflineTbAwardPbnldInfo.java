/*
 * The input and result of OfflineAward.offlineInsertPbnld. That method copies these values onto a
 * TbAwardPbnldInfo and then fixes TXN_SRC "O", STATUS "1" and SIGN "P". It fills the DW_* delivery
 * fields from merchId, termId, txnDate, txnTime and lmsInvoiceNo, with the batch number set to an
 * empty string. The prog-for-who id is not a field of its own: it is built from cardNo and
 * expiryDate.
 */
package tw.com.jaltetix.ol.campaign;

/**
 * One award a card gave itself offline and uploads later: the TB_AWARD_PBNLD values the
 * terminal knows, and the rcode offlineInsertPbnld leaves ("0000", or "3401" when the row could
 * not be inserted, a duplicate included).
 */
public class OfflineTbAwardPbnldInfo {

	/**
	 * cardNo followed by expiryDate is the prog-for-who id of the inserted row, e.g.
	 * 9991000000000001 + 20301231 gives 999100000000000120301231.
	 */
	private String cardNo;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String termId;
	private String merchId;
	private String creditAuthCode;
	/**
	 * When this holds at least eight characters, characters 4-5 become the partition month and 6-7
	 * the partition day (20250615 gives 06 and 15); if it is null or shorter, both are left unset.
	 */
	private String txnDate;
	private String txnTime;
	private String pCode;
	private String progId;
	private String txnCode;
	private String bonusId;
	private String bonusSdate;
	private String bonusEdate;
	private double creditAuthAmt;
	private double bonusQty;
	/**
	 * Null until offlineInsertPbnld sets it after its insert attempt.
	 */
	private String rCode;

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
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getMerchId() {
		return merchId;
	}
	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}
	public String getCreditAuthCode() {
		return creditAuthCode;
	}
	public void setCreditAuthCode(String creditAuthCode) {
		this.creditAuthCode = creditAuthCode;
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
	public String getPCode() {
		return pCode;
	}
	public void setPCode(String pCode) {
		this.pCode = pCode;
	}
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getTxnCode() {
		return txnCode;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
	public String getBonusId() {
		return bonusId;
	}
	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}
	public String getBonusSdate() {
		return bonusSdate;
	}
	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}
	public String getBonusEdate() {
		return bonusEdate;
	}
	public void setBonusEdate(String bonusEdate) {
		this.bonusEdate = bonusEdate;
	}
	public double getCreditAuthAmt() {
		return creditAuthAmt;
	}
	public void setCreditAuthAmt(double creditAuthAmt) {
		this.creditAuthAmt = creditAuthAmt;
	}
	public double getBonusQty() {
		return bonusQty;
	}
	public void setBonusQty(double bonusQty) {
		this.bonusQty = bonusQty;
	}
	/**
	 * JavaBeans introspection names this property "RCode", because the two letters after "get" are
	 * both capitals.
	 */
	public String getRCode() {
		return rCode;
	}
	public void setRCode(String rCode) {
		this.rCode = rCode;
	}
}
