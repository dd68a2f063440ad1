/*
 * Carries one online transaction error row of thirty-six columns. The constructor passes only the
 * table name to the base class. productQty is the only numeric column: it takes any Number and
 * holds it as Double. The other thirty-five are strings stored exactly as given, so error text,
 * raw data, dates, times and identifiers keep their original form.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ONL_TXN_ERR.
 */
public class TbOnlTxnErrInfo extends AbstractTbInfo {

	private String acqMemId;
	/**
	 * Stored as a string under its short name. No numeric parsing is done.
	 */
	private String atc;
	private String batchNo;
	private String cardNo;
	private String cashierId;
	/**
	 * No length or content is checked here. Null and empty text are both accepted.
	 */
	private String errDesc;
	private String errProcRcode;
	/**
	 * errType and errProcRcode are strings. No fixed set of codes is checked.
	 */
	private String errType;
	private String expiryDate;
	private String invoiceRefNo;
	private String issMemId;
	private String lmsInvoiceNo;
	/**
	 * Held as one string exactly as given. This class does not split or parse it into the other
	 * fields.
	 */
	private String lmsRawData;
	private String merchId;
	private String onlRcode;
	/**
	 * A string flag. Any value, including null, is accepted.
	 */
	private String onlineFlag;
	/**
	 * Kept apart from lmsInvoiceNo. Nothing here requires the two to differ or to be set together.
	 */
	private String origLmsInvoiceNo;
	private String pCode;
	private String parDay;
	private String parMon;
	private String posId;
	/**
	 * Kept as text, so leading zeros are preserved and any ordering is by characters, not by
	 * number.
	 */
	private String posSerno;
	private String procCode;
	private String productCode;
	/**
	 * The only Double field in this class.
	 */
	private Double productQty;
	private String respCode;
	/**
	 * Any status string is accepted. The class checks no transitions.
	 */
	private String status;
	/**
	 * termDate and termTime, like txnDate and txnTime and the settle pair, are separate strings.
	 * No date or time format is parsed or combined here.
	 */
	private String termDate;
	private String termId;
	/**
	 * termSettleDate and termSettleTime are set independently, so one may be present without the
	 * other.
	 */
	private String termSettleDate;
	private String termSettleTime;
	private String termTime;
	private String txnAccessMode;
	private String txnDate;
	/**
	 * A plain string. No source values are listed or checked here.
	 */
	private String txnSrc;
	private String txnTime;

	public TbOnlTxnErrInfo() {
		super("TB_ONL_TXN_ERR");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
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

	public String getCashierId() {
		return cashierId;
	}

	public void setCashierId(String cashierId) {
		this.cashierId = cashierId;
	}

	public String getErrDesc() {
		return errDesc;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	public String getErrProcRcode() {
		return errProcRcode;
	}

	public void setErrProcRcode(String errProcRcode) {
		this.errProcRcode = errProcRcode;
	}

	public String getErrType() {
		return errType;
	}

	public void setErrType(String errType) {
		this.errType = errType;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getInvoiceRefNo() {
		return invoiceRefNo;
	}

	public void setInvoiceRefNo(String invoiceRefNo) {
		this.invoiceRefNo = invoiceRefNo;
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

	public String getLmsRawData() {
		return lmsRawData;
	}

	public void setLmsRawData(String lmsRawData) {
		this.lmsRawData = lmsRawData;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getOnlRcode() {
		return onlRcode;
	}

	public void setOnlRcode(String onlRcode) {
		this.onlRcode = onlRcode;
	}

	public String getOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(String onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public String getOrigLmsInvoiceNo() {
		return origLmsInvoiceNo;
	}

	public void setOrigLmsInvoiceNo(String origLmsInvoiceNo) {
		this.origLmsInvoiceNo = origLmsInvoiceNo;
	}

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

	public String getPosSerno() {
		return posSerno;
	}

	public void setPosSerno(String posSerno) {
		this.posSerno = posSerno;
	}

	public String getProcCode() {
		return procCode;
	}

	public void setProcCode(String procCode) {
		this.procCode = procCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/**
	 * Returns the stored Double or null. Unboxing a null result into a double throws
	 * NullPointerException.
	 */
	public Double getProductQty() {
		return productQty;
	}

	/**
	 * doubleValue widens the argument, so an Integer 2 is stored as 2.0. A null argument leaves
	 * the field null.
	 */
	public void setProductQty(Number productQty) {
		this.productQty = productQty == null ? null : Double.valueOf(productQty.doubleValue());
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermDate() {
		return termDate;
	}

	public void setTermDate(String termDate) {
		this.termDate = termDate;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermSettleDate() {
		return termSettleDate;
	}

	public void setTermSettleDate(String termSettleDate) {
		this.termSettleDate = termSettleDate;
	}

	public String getTermSettleTime() {
		return termSettleTime;
	}

	public void setTermSettleTime(String termSettleTime) {
		this.termSettleTime = termSettleTime;
	}

	public String getTermTime() {
		return termTime;
	}

	public void setTermTime(String termTime) {
		this.termTime = termTime;
	}

	public String getTxnAccessMode() {
		return txnAccessMode;
	}

	public void setTxnAccessMode(String txnAccessMode) {
		this.txnAccessMode = txnAccessMode;
	}

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getTxnSrc() {
		return txnSrc;
	}

	public void setTxnSrc(String txnSrc) {
		this.txnSrc = txnSrc;
	}

	public String getTxnTime() {
		return txnTime;
	}

	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}

}
