/*
 * Holds one TB_TRANS row as mutable fields: four amounts as Double, each set from any Number
 * through doubleValue, and every other field as a String stored as given. The constructor passes
 * only the table name to AbstractTbInfo. No setter checks or derives anything, so the amounts, the
 * date and time pairs and the bonus flags stay independent. For example, changing txnAmt leaves
 * localAmt and txnRedeemAmt as they were.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TRANS.
 */
public class TbTransInfo extends AbstractTbInfo {

	private String acqMemId;
	private String balUpdateGenFlag;
	private String batchNo;
	private String cardNo;
	/**
	 * The four bonus flags (chip and host, each with Cr and Db) are set one by one; no setter
	 * keeps them in step.
	 */
	private String chipCrBonusFlag;
	private String chipDbBonusFlag;
	/**
	 * creditAuthAmt, localAmt, txnAmt and txnRedeemAmt are the only numeric fields. Each is a
	 * Double, so it can be null, which a primitive double could not be.
	 */
	private Double creditAuthAmt;
	private String creditAuthCode;
	/**
	 * currencyCode and localCurrency are separate Strings; nothing here checks them against
	 * localAmt or txnAmt.
	 */
	private String currencyCode;
	/**
	 * Dates and times are stored as separate String pairs: cutDate and cutTime, txnDate and
	 * txnTime, termSettleDate and termSettleTime. Combining or comparing them is left to callers.
	 */
	private String cutDate;
	private String cutTime;
	private String expiryDate;
	private String hostCrBonusFlag;
	private String hostDbBonusFlag;
	/**
	 * infile is stored as given; nothing in this class reads or checks it.
	 */
	private String infile;
	private String issMemId;
	private String lmsInvoiceNo;
	private Double localAmt;
	private String localCurrency;
	private String merchId;
	private String onlineFlag;
	/**
	 * origLmsInvoiceNo is a separate field from lmsInvoiceNo. This class neither requires either
	 * one to be set nor compares them.
	 */
	private String origLmsInvoiceNo;
	private String pCode;
	private String parDay;
	private String parMon;
	private String respCode;
	/**
	 * status is a free String; no set of allowed values is enforced here.
	 */
	private String status;
	private String storeCounterId;
	private String termId;
	private String termSettleDate;
	private String termSettleTime;
	private Double txnAmt;
	private String txnDate;
	private Double txnRedeemAmt;
	private String txnSrc;
	private String txnTime;

	public TbTransInfo() {
		super("TB_TRANS");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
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

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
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
		return creditAuthAmt;
	}

	public void setCreditAuthAmt(Number creditAuthAmt) {
		// Null input gives a null amount. Any other Number goes through doubleValue, so an Integer
		// 150 becomes 150.0 and a BigDecimal 0.1 becomes the nearest double.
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

	public String getCutDate() {
		return cutDate;
	}

	public void setCutDate(String cutDate) {
		this.cutDate = cutDate;
	}

	public String getCutTime() {
		return cutTime;
	}

	public void setCutTime(String cutTime) {
		this.cutTime = cutTime;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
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

	public String getInfile() {
		return infile;
	}

	public void setInfile(String infile) {
		this.infile = infile;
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

	public Double getLocalAmt() {
		return localAmt;
	}

	public void setLocalAmt(Number localAmt) {
		this.localAmt = localAmt == null ? null : Double.valueOf(localAmt.doubleValue());
	}

	public String getLocalCurrency() {
		return localCurrency;
	}

	public void setLocalCurrency(String localCurrency) {
		this.localCurrency = localCurrency;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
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
	 * The field is pCode, but JavaBeans introspection derives the property name PCode from this
	 * getter, since its first two letters are upper case.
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

	public Double getTxnAmt() {
		return txnAmt;
	}

	/**
	 * Same conversion as setCreditAuthAmt: null stays null; otherwise the value's doubleValue is
	 * boxed.
	 */
	public void setTxnAmt(Number txnAmt) {
		this.txnAmt = txnAmt == null ? null : Double.valueOf(txnAmt.doubleValue());
	}

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public Double getTxnRedeemAmt() {
		return txnRedeemAmt;
	}

	/**
	 * Converts like the other amount setters; the stored value is not compared with txnAmt.
	 */
	public void setTxnRedeemAmt(Number txnRedeemAmt) {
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
		this.txnTime = txnTime;
	}

}
