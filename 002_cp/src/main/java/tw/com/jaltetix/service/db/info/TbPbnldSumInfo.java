/*
 * Holds one row of TB_PBNLD_SUM as String and Double fields, each with a getter and setter. Unlike
 * TbOnlTxnInfo and TbOutctlInfo, the constructor passes only the table name to AbstractTbInfo,
 * with no column names. Every numeric setter accepts any Number, widens it to double, and turns a
 * null argument into a null field. The fields are independent: nothing here adds, compares or
 * checks them against each other.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_PBNLD_SUM.
 */
public class TbPbnldSumInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	/**
	 * bonusQty, creditAuthAmt, txnAmt, txnCnt and txnRedeemAmt are the Double fields. All five
	 * start as null.
	 */
	private Double bonusQty;
	private String bonusSdate;
	private String cardProduct;
	private Double creditAuthAmt;
	private String currencyCode;
	private String parDay;
	private String parMon;
	private String progId;
	private String progType;
	private Double txnAmt;
	private Double txnCnt;
	private Double txnRedeemAmt;
	private String txnType;
	private String txnDate;
	private String merchId;

	public TbPbnldSumInfo() {
		// Only the table name is passed here. Compare the constructors that also pass column names
		// when adding a field whose column must be named to the superclass.
		super("TB_PBNLD_SUM");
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
		// Null clears the quantity. BigDecimal("2.5") is stored as 2.5.
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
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
		this.creditAuthAmt = creditAuthAmt == null ? null : Double.valueOf(creditAuthAmt.doubleValue());
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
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

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getProgType() {
		return progType;
	}

	public void setProgType(String progType) {
		this.progType = progType;
	}

	public Double getTxnAmt() {
		return txnAmt;
	}

	public void setTxnAmt(Number txnAmt) {
		this.txnAmt = txnAmt == null ? null : Double.valueOf(txnAmt.doubleValue());
	}

	public Double getTxnCnt() {
		return txnCnt;
	}

	public void setTxnCnt(Number txnCnt) {
		// The count is kept as a Double like the amounts. Long 12 is stored as 12.0, and getTxnCnt
		// returns 12.0, not 12.
		this.txnCnt = txnCnt == null ? null : Double.valueOf(txnCnt.doubleValue());
	}

	public Double getTxnRedeemAmt() {
		return txnRedeemAmt;
	}

	public void setTxnRedeemAmt(Number txnRedeemAmt) {
		// The argument is converted through doubleValue, and no reference to it is kept.
		this.txnRedeemAmt = txnRedeemAmt == null ? null : Double.valueOf(txnRedeemAmt.doubleValue());
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

}
