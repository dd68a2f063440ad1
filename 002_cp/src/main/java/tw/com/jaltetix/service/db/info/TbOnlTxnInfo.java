/*
 * Holds one row of TB_ONL_TXN as plain mutable fields, each with its own getter and setter. The
 * constructor hands AbstractTbInfo the table name and the column names CARD_NO, EXPIRY_DATE and
 * LMS_INVOICE_NO. Text columns are kept as String exactly as given. Numeric columns are kept as
 * Double, and their setters accept any Number and convert it. No method reads or checks another
 * field, so setters may be called in any order. No field is volatile or guarded by a lock, so an
 * instance filled on one thread and read on another needs outside synchronization.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ONL_TXN.
 */
public class TbOnlTxnInfo extends AbstractTbInfo {

	/**
	 * Every String field starts as null and keeps the exact reference passed to its setter, with
	 * no trimming, padding, length or format check.
	 */
	private String acqMemId;
	private String adviceFlag;
	private String atc;
	private String balUpdateDwFlag;
	private String balUpdateGenFlag;
	private String batchNo;
	private String billType;
	/**
	 * The field, its getter and its setter all use this spelling, so anything that finds the
	 * property by name must use bnsinessDate.
	 */
	private String bnsinessDate;
	private String cardNo;
	private String cashierId;
	private String chipCrBonusFlag;
	private String chipDbBonusFlag;
	/**
	 * Each Double field stays null until its setter receives a non-null Number, so callers must
	 * check for null before unboxing.
	 */
	private Double creditAuthAmt;
	private String creditAuthCode;
	private String currencyCode;
	private Double earningAmt;
	/**
	 * The expiryDate, cardNo and lmsInvoiceNo fields correspond by name to the three column names
	 * passed to the superclass in the constructor.
	 */
	private String expiryDate;
	private String funcId;
	private String hostCrBonusFlag;
	private String hostDbBonusFlag;
	private String invoiceRefNo;
	private String issMemId;
	private String lmsAuthCode;
	private String lmsInvoiceNo;
	private String merchId;
	private String offlineUploadDate;
	private String offlineUploadTime;
	private String onlRcode;
	private String onlineFlag;
	private String origLmsInvoiceNo;
	/**
	 * The accessors for this field are getPCode and setPCode. Through java.beans introspection the
	 * property name comes out as PCode, not pCode, because a name whose first two letters are
	 * capitals is not decapitalized.
	 */
	private String pCode;
	private String paperCouponFlag;
	private String parDay;
	private String parMon;
	private String payAcct;
	private String posId;
	private String posSerno;
	private String procCode;
	private String productCode;
	private String productInfo;
	private Double productQty;
	private String respCode;
	private String responseTime;
	private String reversalDate;
	private String reversalTime;
	private Double saleCardAmt;
	private String status;
	private String termDate;
	private String termId;
	private String termSettleDate;
	private String termSettleTime;
	private String termTime;
	private String txnAccessMode;
	/**
	 * txnAmt, txnPrice and txnRedeemAmt are three separate Double values. Nothing here derives one
	 * from another, so a caller that changes one must update the others itself.
	 */
	private Double txnAmt;
	private String txnDate;
	private Double txnPrice;
	private Double txnRedeemAmt;
	private String txnSrc;
	private String txnTime;

	public TbOnlTxnInfo() {
		// The table name comes first and the column names follow it. This class only supplies the
		// strings; what AbstractTbInfo does with them is defined in that class.
		super("TB_ONL_TXN", "CARD_NO", "EXPIRY_DATE", "LMS_INVOICE_NO");
	}

	public String getAcqMemId() {
		// Returns null until setAcqMemId is called. Every getter in this class behaves the same
		// way, returning whatever its setter last stored.
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getAdviceFlag() {
		return adviceFlag;
	}

	public void setAdviceFlag(String adviceFlag) {
		this.adviceFlag = adviceFlag;
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public String getBalUpdateDwFlag() {
		return balUpdateDwFlag;
	}

	public void setBalUpdateDwFlag(String balUpdateDwFlag) {
		this.balUpdateDwFlag = balUpdateDwFlag;
	}

	public String getBalUpdateGenFlag() {
		return balUpdateGenFlag;
	}

	public void setBalUpdateGenFlag(String balUpdateGenFlag) {
		this.balUpdateGenFlag = balUpdateGenFlag;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	/**
	 * Returns the value stored under the misspelled name bnsinessDate, unchanged.
	 */
	public String getBnsinessDate() {
		return bnsinessDate;
	}

	public void setBnsinessDate(String bnsinessDate) {
		this.bnsinessDate = bnsinessDate;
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

	public String getChipCrBonusFlag() {
		return chipCrBonusFlag;
	}

	public void setChipCrBonusFlag(String chipCrBonusFlag) {
		this.chipCrBonusFlag = chipCrBonusFlag;
	}

	public String getChipDbBonusFlag() {
		return chipDbBonusFlag;
	}

	public void setChipDbBonusFlag(String chipDbBonusFlag) {
		this.chipDbBonusFlag = chipDbBonusFlag;
	}

	public Double getCreditAuthAmt() {
		// Returns the stored Double itself. Double is immutable, so a caller cannot change this
		// row through the returned value.
		return creditAuthAmt;
	}

	/**
	 * Takes Number rather than Double so that a BigDecimal, Long or Integer from a result set can
	 * be passed straight in. A null argument clears the field instead of throwing.
	 */
	public void setCreditAuthAmt(Number creditAuthAmt) {
		// The value goes through doubleValue. For example, new BigDecimal("150.75") is stored as
		// 150.75 and Integer 200 is stored as 200.0.
		this.creditAuthAmt = creditAuthAmt == null ? null : Double.valueOf(creditAuthAmt.doubleValue());
	}

	public String getCreditAuthCode() {
		return creditAuthCode;
	}

	public void setCreditAuthCode(String creditAuthCode) {
		this.creditAuthCode = creditAuthCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Double getEarningAmt() {
		return earningAmt;
	}

	public void setEarningAmt(Number earningAmt) {
		// Works like setCreditAuthAmt. A long beyond 2^53 loses its last digits in the conversion:
		// 9007199254740993L is stored as 9007199254740992.0.
		this.earningAmt = earningAmt == null ? null : Double.valueOf(earningAmt.doubleValue());
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getHostCrBonusFlag() {
		return hostCrBonusFlag;
	}

	public void setHostCrBonusFlag(String hostCrBonusFlag) {
		this.hostCrBonusFlag = hostCrBonusFlag;
	}

	public String getHostDbBonusFlag() {
		return hostDbBonusFlag;
	}

	public void setHostDbBonusFlag(String hostDbBonusFlag) {
		this.hostDbBonusFlag = hostDbBonusFlag;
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

	public String getLmsAuthCode() {
		return lmsAuthCode;
	}

	public void setLmsAuthCode(String lmsAuthCode) {
		this.lmsAuthCode = lmsAuthCode;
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

	public String getOfflineUploadDate() {
		return offlineUploadDate;
	}

	public void setOfflineUploadDate(String offlineUploadDate) {
		this.offlineUploadDate = offlineUploadDate;
	}

	public String getOfflineUploadTime() {
		return offlineUploadTime;
	}

	public void setOfflineUploadTime(String offlineUploadTime) {
		this.offlineUploadTime = offlineUploadTime;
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

	/**
	 * The capital P follows the field name pCode, and callers must use getPCode and setPCode
	 * exactly as written.
	 */
	public String getPCode() {
		return pCode;
	}

	public void setPCode(String pCode) {
		this.pCode = pCode;
	}

	public String getPaperCouponFlag() {
		return paperCouponFlag;
	}

	public void setPaperCouponFlag(String paperCouponFlag) {
		this.paperCouponFlag = paperCouponFlag;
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

	public String getPayAcct() {
		return payAcct;
	}

	public void setPayAcct(String payAcct) {
		this.payAcct = payAcct;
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

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public Double getProductQty() {
		// Returns the quantity as a Double even when an integer was stored. Integer 3 comes back
		// as 3.0, so compare it through intValue or doubleValue, not with equals against an
		// Integer.
		return productQty;
	}

	public void setProductQty(Number productQty) {
		// Null clears the quantity. Any other Number becomes its double value.
		this.productQty = productQty == null ? null : Double.valueOf(productQty.doubleValue());
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getReversalDate() {
		return reversalDate;
	}

	public void setReversalDate(String reversalDate) {
		this.reversalDate = reversalDate;
	}

	public String getReversalTime() {
		return reversalTime;
	}

	public void setReversalTime(String reversalTime) {
		this.reversalTime = reversalTime;
	}

	public Double getSaleCardAmt() {
		return saleCardAmt;
	}

	public void setSaleCardAmt(Number saleCardAmt) {
		this.saleCardAmt = saleCardAmt == null ? null : Double.valueOf(saleCardAmt.doubleValue());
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

	public Double getTxnAmt() {
		return txnAmt;
	}

	public void setTxnAmt(Number txnAmt) {
		// Like the other amount setters, this keeps no reference to the argument; it stores a new
		// Double built from doubleValue. Setting Long 1000 and then reading gives 1000.0.
		this.txnAmt = txnAmt == null ? null : Double.valueOf(txnAmt.doubleValue());
	}

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public Double getTxnPrice() {
		return txnPrice;
	}

	public void setTxnPrice(Number txnPrice) {
		// The price is stored on its own. Nothing multiplies it by productQty or compares it with
		// txnAmt.
		this.txnPrice = txnPrice == null ? null : Double.valueOf(txnPrice.doubleValue());
	}

	public Double getTxnRedeemAmt() {
		return txnRedeemAmt;
	}

	public void setTxnRedeemAmt(Number txnRedeemAmt) {
		// A null argument sets the redeem amount back to null. A non-null argument is widened to
		// double, in the same way as txnAmt.
		this.txnRedeemAmt = txnRedeemAmt == null ? null : Double.valueOf(txnRedeemAmt.doubleValue());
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
		// Stored as a String, like txnDate and the other date and time fields, so no date or time
		// parsing happens in this class.
		this.txnTime = txnTime;
	}

}
