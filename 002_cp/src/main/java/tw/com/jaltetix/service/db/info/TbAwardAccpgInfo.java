/*
 * Holds one row of TB_AWARD_ACCPG: identifiers, dates and times as Strings, and the counters
 * awardCnt and usedAccumVal as Double. Setters for those two take any Number and widen it to
 * Double, while their getters return Double, so a value read from one instance can be set on
 * another directly. The constructor passes only the table name to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_ACCPG.
 */
public class TbAwardAccpgInfo extends AbstractTbInfo {

	/**
	 * Null until set; being a boxed Double, it must be null-checked before unboxing into a double,
	 * or a NullPointerException follows.
	 */
	private Double awardCnt;
	private String cardNo;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String merchId;
	private String progForWho;
	private String progForWhoId;
	private String progId;
	private String ruleId;
	private String serno;
	private String status;
	private String termId;
	/**
	 * txnDate and txnTime are separate Strings with no format enforced here, and nothing in this
	 * class combines or parses them.
	 */
	private String txnDate;
	private String txnTime;
	private Double usedAccumVal;

	public TbAwardAccpgInfo() {
		super("TB_AWARD_ACCPG");
	}

	public Double getAwardCnt() {
		return awardCnt;
	}

	public void setAwardCnt(Number awardCnt) {
		// A BigDecimal 12.5 becomes exactly 12.5, but one of 0.1 becomes the binary approximation
		// of 0.1, so exact decimal amounts are not preserved; null passes through as null.
		this.awardCnt = awardCnt == null ? null : Double.valueOf(awardCnt.doubleValue());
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

	public String getProgForWho() {
		return progForWho;
	}

	public void setProgForWho(String progForWho) {
		this.progForWho = progForWho;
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

	public Double getUsedAccumVal() {
		return usedAccumVal;
	}

	public void setUsedAccumVal(Number usedAccumVal) {
		this.usedAccumVal = usedAccumVal == null ? null : Double.valueOf(usedAccumVal.doubleValue());
	}

}
