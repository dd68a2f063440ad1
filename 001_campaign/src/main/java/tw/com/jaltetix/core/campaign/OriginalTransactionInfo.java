/*
 * Carries one rollback transaction: card and invoice data, dates and codes, a nested recalculation
 * object, and the response fields errMsg and rcode for the outcome.
 * MessageObject.writeRollbackTxnInfo reads its test case, source, card, expiry, both invoice
 * numbers, date, time and code fields. The other fields are only stored here. No value is checked
 * or defaulted, so each field is null until set.
 */
package tw.com.jaltetix.core.campaign;

public class OriginalTransactionInfo {
	private String testCaseNo;    //test case no
	private String cardNo;       //LMS card no
	private String expiryDate;    //LMS expiry date
	private String lmsInvoiceNo;  //lms invoice no
	/**
	 * Kept apart from lmsInvoiceNo: the rollback trace prints this one as the Current invoice and
	 * lmsInvoiceNo as the Original.
	 */
	private String refundCancelLmsInvoiceNo;
	private String transDate;  //lms trans date
	private String transTime;  //lms trans time
	private String txnSrc;  // transaction source
	private String txnCode;      //txn code
	private String pCode;        // P code
	private String origTransDate; // original trans date
	private String origTransTime; 
	/**
	 * Stored as a String flag; no accepted values are checked in this class.
	 */
	private String needMaintainTbProgQtyAccu;
	
	/**
	 * Package-private rather than private, so classes in this package can read or replace it
	 * without going through the accessors below.
	 */
	ReCalculateAccuInfo reCalAccuInfo;	
	
	private String errMsg;  //response return error message
	private String rcode;
	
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
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}


	public String getPCode() {
		return pCode;
	}
	/**
	 * As with the other holder, the getPCode/setPCode pair gives the bean property name PCode.
	 */
	public void setPCode(String code) {
		pCode = code;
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
	public String getTestCaseNo() {
		return testCaseNo;
	}
	public void setTestCaseNo(String testCaseNo) {
		this.testCaseNo = testCaseNo;
	}
	public String getRefundCancelLmsInvoiceNo() {
		return refundCancelLmsInvoiceNo;
	}
	public void setRefundCancelLmsInvoiceNo(String refundCancelLmsInvoiceNo) {
		this.refundCancelLmsInvoiceNo = refundCancelLmsInvoiceNo;
	}
	public String getTxnCode() {
		return txnCode;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
	public String getTxnSrc() {
		return txnSrc;
	}
	public void setTxnSrc(String txnSrc) {
		this.txnSrc = txnSrc;
	}

	public String getNeedMaintainTbProgQtyAccu() {
		return needMaintainTbProgQtyAccu;
	}
	public void setNeedMaintainTbProgQtyAccu(String needMaintainTbProgQtyAccu) {
		this.needMaintainTbProgQtyAccu = needMaintainTbProgQtyAccu;
	}
	public ReCalculateAccuInfo getReCalAccuInfo() {
		return reCalAccuInfo;
	}
	public void setReCalAccuInfo(ReCalculateAccuInfo reCalAccuInfo) {
		this.reCalAccuInfo = reCalAccuInfo;
	}
	public String getOrigTransDate() {
		return origTransDate;
	}
	public void setOrigTransDate(String origTransDate) {
		this.origTransDate = origTransDate;
	}
	public String getOrigTransTime() {
		return origTransTime;
	}
	public void setOrigTransTime(String origTransTime) {
		this.origTransTime = origTransTime;
	}

}
