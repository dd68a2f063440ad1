/*
 * A plain carrier with a getter and setter per field and no validation. The caller fills the
 * request fields, and the result fields rcode, errMsg and returnStatus are written back onto the
 * same object, so one instance is both the input and the outcome of a request. String fields start
 * null and the two double amounts start at 0.0, so an amount that was never set cannot be told
 * apart from an explicit zero.
 */
package tw.com.jaltetix.core.campaign;

/**
 * Holds one batch appoint award request (a bonus given to a card, account or customer from a
 * file): the keys and amounts for its TB_AWARD_PBNLD row, and the rcode, errMsg and returnStatus
 * it produces.
 */
public class BatchAppointPbnldInfo {

	private String progId;
	private String ruleId;
	private String progForWho;
	/**
	 * cardNo with expiryDate, acctId and custId are the holder keys of the card, account or
	 * customer the class comment names; this class checks none of them and leaves the ones not set
	 * as null.
	 */
	private String cardNo;
	private String expiryDate;
	private String acctId;
	private String custId;
	private String issRegionId;
	private String lmsInvoiceNo;
	private String bonusId;
	private String bonusSDate;
	private String bonusEDate;
	/**
	 * Kept as a double, so fractional quantities survive unchanged; it reads 0.0 when no setter
	 * was called.
	 */
	private double bonusQty;
	private String transFrom;
	private String merchId;
	private String termId;
	/**
	 * Reads 0.0 when never set, the same as a real zero amount.
	 */
	private double creditAuthAmt;
	private String creditAuthCode;
	private String transDate;
	private String transTime;
	private String pCode;
	private String txnCode;
	private String sign;
	private String sqlCmd;
	/**
	 * rcode, errMsg and returnStatus are the outputs of the request; they stay null until
	 * something sets them, so read them only after the request has been handled.
	 */
	private String rcode;
	private String errMsg;
	private String returnStatus;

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
	public String getProgForWho() {
		return progForWho;
	}
	public void setProgForWho(String progForWho) {
		this.progForWho = progForWho;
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
	public String getAcctId() {
		return acctId;
	}
	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getIssRegionId() {
		return issRegionId;
	}
	public void setIssRegionId(String issRegionId) {
		this.issRegionId = issRegionId;
	}
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}
	public String getBonusId() {
		return bonusId;
	}
	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}
	public String getBonusSDate() {
		return bonusSDate;
	}
	public void setBonusSDate(String bonusSDate) {
		this.bonusSDate = bonusSDate;
	}
	public String getBonusEDate() {
		return bonusEDate;
	}
	public void setBonusEDate(String bonusEDate) {
		this.bonusEDate = bonusEDate;
	}
	public double getBonusQty() {
		return bonusQty;
	}
	public void setBonusQty(double bonusQty) {
		this.bonusQty = bonusQty;
	}
	public String getTransFrom() {
		return transFrom;
	}
	public void setTransFrom(String transFrom) {
		this.transFrom = transFrom;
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
	public double getCreditAuthAmt() {
		return creditAuthAmt;
	}
	public void setCreditAuthAmt(double creditAuthAmt) {
		this.creditAuthAmt = creditAuthAmt;
	}
	public String getCreditAuthCode() {
		return creditAuthCode;
	}
	public void setCreditAuthCode(String creditAuthCode) {
		this.creditAuthCode = creditAuthCode;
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
	/**
	 * Because the first two letters after "get" are capitals, JavaBeans introspection names this
	 * property "PCode", not "pCode"; bean-based mapping must use that name.
	 */
	public String getPCode() {
		return pCode;
	}
	public void setPCode(String pCode) {
		this.pCode = pCode;
	}
	public String getTxnCode() {
		return txnCode;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getSqlCmd() {
		return sqlCmd;
	}
	public void setSqlCmd(String sqlCmd) {
		this.sqlCmd = sqlCmd;
	}
	/**
	 * The result code for this request, null until processing sets it.
	 */
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getReturnStatus() {
		return returnStatus;
	}
	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}
}
