/*
 * The transaction fields an offline award call carries. The fields with getters are those
 * OfflineAward.matchOfflineCampaign copies into an AwardInput: card number, expiry date,
 * transaction date and time, invoice, merchant and terminal. The other fields have setters only,
 * so what is put in them cannot be read back through this class. Strings start null and the three
 * amounts start at 0.0.
 */
package tw.com.jaltetix.ol.campaign;

/**
 * The transaction an offline award is delivered on: the card, the transaction keys and amounts.
 * A flat subset of AwardInput, since offline matching needs no card, customer or merchant
 * attributes.
 */
public class OfflineAwardInput {

	/**
	 * Checked first by Campaign.isCardNoValid; a card number that fails gives rcode 3107 and stops
	 * the match before any database read.
	 */
	private String cardNo;
	/**
	 * Checked after the card number; the test's four-character "2030" fails and gives rcode 3108.
	 */
	private String expiryDate;
	/**
	 * Checked by Campaign.isTransDateValid (rcode 3008 on failure); with transTime it decides
	 * which pending awards have a valid period that covers this transaction.
	 */
	private String transDate;
	/**
	 * A time that fails Campaign.isTransTimeValid gives rcode 3009.
	 */
	private String transTime;
	/**
	 * Checked by Campaign.isLmsInvoiceNoValid (rcode 3002 on failure); a delivered pending award
	 * records it as its DW_LMS_INVOICE_NO.
	 */
	private String lmsInvoiceNo;
	private String acquireId;
	private String merchId;
	private String termId;
	private String pCode;
	private String transFrom;
	private String txnCode;
	private String creditAuthCode;
	private String adjDesc;
	private String needModifyCampaignTable;
	/**
	 * The three amounts read 0.0 until set.
	 */
	private double creditAuthAmt;
	private double transAmt;
	private double refundAmt;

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
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}
	public void setAcquireId(String acquireId) {
		this.acquireId = acquireId;
	}
	public String getMerchId() {
		return merchId;
	}
	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public void setPCode(String pCode) {
		this.pCode = pCode;
	}
	public void setTransFrom(String transFrom) {
		this.transFrom = transFrom;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
	public void setCreditAuthCode(String creditAuthCode) {
		this.creditAuthCode = creditAuthCode;
	}
	public void setAdjDesc(String adjDesc) {
		this.adjDesc = adjDesc;
	}
	public void setNeedModifyCampaignTable(String needModifyCampaignTable) {
		this.needModifyCampaignTable = needModifyCampaignTable;
	}
	public void setCreditAuthAmt(double creditAuthAmt) {
		this.creditAuthAmt = creditAuthAmt;
	}
	public void setTransAmt(double transAmt) {
		this.transAmt = transAmt;
	}
	public void setRefundAmt(double refundAmt) {
		this.refundAmt = refundAmt;
	}
}
