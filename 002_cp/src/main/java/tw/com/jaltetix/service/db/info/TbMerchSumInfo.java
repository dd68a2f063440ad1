/*
 * Carries one merchant summary row of eleven columns. The constructor passes only the table name
 * to the base class. creditAuthAmt, txnAmt, txnCnt and txnRedeemAmt accept any Number and hold it
 * as Double, while the seven string columns are stored as given.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_MERCH_SUM.
 */
public class TbMerchSumInfo extends AbstractTbInfo {

	private String acqMemId;
	private Double creditAuthAmt;
	private String issMemId;
	private String pCode;
	private String parDay;
	private String parMon;
	private Double txnAmt;
	/**
	 * A count held as a Double, so 3 reads back as 3.0.
	 */
	private Double txnCnt;
	private Double txnRedeemAmt;
	private String merchId;
	/**
	 * A plain string. No date format is enforced.
	 */
	private String procDate;

	public TbMerchSumInfo() {
		super("TB_MERCH_SUM");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public Double getCreditAuthAmt() {
		return creditAuthAmt;
	}

	public void setCreditAuthAmt(Number creditAuthAmt) {
		this.creditAuthAmt = creditAuthAmt == null ? null : Double.valueOf(creditAuthAmt.doubleValue());
	}

	public String getIssMemId() {
		return issMemId;
	}

	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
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

	public Double getTxnAmt() {
		return txnAmt;
	}

	public void setTxnAmt(Number txnAmt) {
		// An Integer 250 is stored as 250.0. A null argument leaves the field null instead of
		// zero.
		this.txnAmt = txnAmt == null ? null : Double.valueOf(txnAmt.doubleValue());
	}

	public Double getTxnCnt() {
		return txnCnt;
	}

	public void setTxnCnt(Number txnCnt) {
		this.txnCnt = txnCnt == null ? null : Double.valueOf(txnCnt.doubleValue());
	}

	/**
	 * May return null. Summing it with primitive arithmetic would throw NullPointerException on
	 * unboxing.
	 */
	public Double getTxnRedeemAmt() {
		return txnRedeemAmt;
	}

	public void setTxnRedeemAmt(Number txnRedeemAmt) {
		this.txnRedeemAmt = txnRedeemAmt == null ? null : Double.valueOf(txnRedeemAmt.doubleValue());
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getProcDate() {
		return procDate;
	}

	public void setProcDate(String procDate) {
		this.procDate = procDate;
	}

}
