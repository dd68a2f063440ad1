/*
 * Carries one batch cancel request: the card and its expiry, the invoice number and the one a
 * refund or cancel points to, the source, codes, date and time of the transaction, a list of
 * PbnldContentInfo entries, and an error message and result code. The class only stores values
 * through plain getters and setters and checks nothing.
 */
package tw.com.jaltetix.core.campaign;

import java.util.LinkedList;

public class BatchAppointCancelPbnldInfo {
	
	private String cardNo;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String refundCancelLmsInvoiceNo;
	private String txnSrc;             //交易來源
	private String txnCode;
	private String pCode;
	private String transDate;
	private String transTime;
	/**
	 * Starts as an empty list, so the getter returns a non-null list unless a caller sets null;
	 * the getter hands out this same list, so adding to it changes this object.
	 */
	private LinkedList<PbnldContentInfo> pbnldContentInfoList = new LinkedList<PbnldContentInfo>();
	private String errMsg;
	private String rcode;
	
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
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
	public LinkedList<PbnldContentInfo> getPbnldContentInfoList() {
		return pbnldContentInfoList;
	}
	public void setPbnldContentInfoList(
			LinkedList<PbnldContentInfo> pbnldContentInfoList) {
		this.pbnldContentInfoList = pbnldContentInfoList;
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
	 * The parameter is named code but sets the pCode field that getPCode returns.
	 */
	public void setPCode(String code) {
		pCode = code;
	}
	public String getRefundCancelLmsInvoiceNo() {
		return refundCancelLmsInvoiceNo;
	}
	public void setRefundCancelLmsInvoiceNo(String refundCancelLmsInvoiceNo) {
		this.refundCancelLmsInvoiceNo = refundCancelLmsInvoiceNo;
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

}
