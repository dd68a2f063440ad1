/*
 * Holds one row of TB_AWARD_PBNLD: award, card, product, currency, transaction, validity-period
 * and bonus columns, plus dw-prefixed copies of the transaction columns. Values are stored and
 * returned as given. The setters for the four numeric columns take any Number and store its
 * doubleValue(), keeping null. A public constructor binds the row to TB_AWARD_PBNLD, and a
 * protected one lets a subclass reuse the same fields with another table name.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_PBNLD.
 */
public class TbAwardPbnldInfo extends AbstractTbInfo {

	/**
	 * awardDesc is a free-text String with no length or content rule enforced here.
	 */
	private String awardDesc;
	private String bonusEdate;
	private String bonusId;
	private Double bonusQty;
	private String bonusSdate;
	private String cardNo;
	private String cardProduct;
	private Double creditAuthAmt;
	private String creditAuthCode;
	private String currencyCode;
	/**
	 * currencyCode and currencyCodeDefault are independent, and no getter falls back to the
	 * default when currencyCode is null, so callers choose which one to read.
	 */
	private String currencyCodeDefault;
	private String dwBatchNo;
	private String dwLmsInvoiceNo;
	private String dwMerchId;
	private String dwTermId;
	private String dwTxnDate;
	private String dwTxnTime;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String merchId;
	/**
	 * As in TbAwardPbnldDiscInfo, the accessors for pCode are getPCode and setPCode, which
	 * JavaBeans naming reads as a property called PCode.
	 */
	private String pCode;
	private String parDay;
	private String parMon;
	/**
	 * procDate and procTime are stored as given; no timestamp is generated here when a row is
	 * created.
	 */
	private String procDate;
	private String procTime;
	private String productCode;
	private Double productQty;
	private String progForWhoId;
	private String progId;
	private String ruleId;
	private String serno;
	/**
	 * sign is stored as given, and no value is derived for it in this class.
	 */
	private String sign;
	private String status;
	private String termId;
	private Double txnAmt;
	private String txnCode;
	private String txnDate;
	private String txnSrc;
	private String txnTime;
	/**
	 * The validity window is split into date and time Strings, which are kept as given without
	 * parsing or comparison.
	 */
	private String validEdate;
	private String validEtime;
	private String validSdate;
	private String validStime;

	public TbAwardPbnldInfo() {
		// Fixes the table name to TB_AWARD_PBNLD and, unlike TbAppointReloadInfo, passes no column
		// name after it.
		super("TB_AWARD_PBNLD");
	}

	/**
	 * A subclass calling this constructor gets every field and accessor below, while the
	 * superclass receives the subclass's own table name instead of TB_AWARD_PBNLD.
	 */
	protected TbAwardPbnldInfo(String tableName) {
		super(tableName);
	}

	public String getAwardDesc() {
		return awardDesc;
	}

	public void setAwardDesc(String awardDesc) {
		this.awardDesc = awardDesc;
	}

	public String getBonusEdate() {
		return bonusEdate;
	}

	public void setBonusEdate(String bonusEdate) {
		this.bonusEdate = bonusEdate;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public Double getBonusQty() {
		return bonusQty;
	}

	public void setBonusQty(Number bonusQty) {
		// Integer 2 becomes 2.0, and null clears the field, so a caller cannot rely on a default
		// of 0.
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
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

	public Double getCreditAuthAmt() {
		return creditAuthAmt;
	}

	public void setCreditAuthAmt(Number creditAuthAmt) {
		// The authorised amount keeps only double precision: a BigDecimal 0.1 is stored as its
		// nearest binary approximation.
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

	public String getCurrencyCodeDefault() {
		return currencyCodeDefault;
	}

	public void setCurrencyCodeDefault(String currencyCodeDefault) {
		this.currencyCodeDefault = currencyCodeDefault;
	}

	public String getDwBatchNo() {
		return dwBatchNo;
	}

	public void setDwBatchNo(String dwBatchNo) {
		this.dwBatchNo = dwBatchNo;
	}

	public String getDwLmsInvoiceNo() {
		return dwLmsInvoiceNo;
	}

	public void setDwLmsInvoiceNo(String dwLmsInvoiceNo) {
		this.dwLmsInvoiceNo = dwLmsInvoiceNo;
	}

	public String getDwMerchId() {
		return dwMerchId;
	}

	public void setDwMerchId(String dwMerchId) {
		this.dwMerchId = dwMerchId;
	}

	public String getDwTermId() {
		return dwTermId;
	}

	public void setDwTermId(String dwTermId) {
		this.dwTermId = dwTermId;
	}

	public String getDwTxnDate() {
		return dwTxnDate;
	}

	public void setDwTxnDate(String dwTxnDate) {
		this.dwTxnDate = dwTxnDate;
	}

	public String getDwTxnTime() {
		return dwTxnTime;
	}

	public void setDwTxnTime(String dwTxnTime) {
		this.dwTxnTime = dwTxnTime;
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

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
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

	public String getProcDate() {
		return procDate;
	}

	public void setProcDate(String procDate) {
		this.procDate = procDate;
	}

	public String getProcTime() {
		return procTime;
	}

	public void setProcTime(String procTime) {
		this.procTime = procTime;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public Double getProductQty() {
		return productQty;
	}

	public void setProductQty(Number productQty) {
		// productQty is a Double even when set from an Integer count, so Integer 3 is read back as
		// 3.0, and equals(Integer.valueOf(3)) is false.
		this.productQty = productQty == null ? null : Double.valueOf(productQty.doubleValue());
	}

	public String getProgForWhoId() {
		return progForWhoId;
	}

	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getSerno() {
		return serno;
	}

	public void setSerno(String serno) {
		this.serno = serno;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public Double getTxnAmt() {
		return txnAmt;
	}

	public void setTxnAmt(Number txnAmt) {
		// Same widening as the other numeric setters; because the getter returns Double,
		// getTxnAmt() from a TbAwardPbnldDiscInfo row can be passed here unchanged.
		this.txnAmt = txnAmt == null ? null : Double.valueOf(txnAmt.doubleValue());
	}

	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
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

	public String getValidEdate() {
		return validEdate;
	}

	public void setValidEdate(String validEdate) {
		this.validEdate = validEdate;
	}

	public String getValidEtime() {
		return validEtime;
	}

	public void setValidEtime(String validEtime) {
		this.validEtime = validEtime;
	}

	public String getValidSdate() {
		return validSdate;
	}

	public void setValidSdate(String validSdate) {
		this.validSdate = validSdate;
	}

	public String getValidStime() {
		return validStime;
	}

	public void setValidStime(String validStime) {
		// Like every String setter here, it stores the argument as given, so passing null clears
		// the field.
		this.validStime = validStime;
	}

}
