/*
 * Holds one TB_UPLOAD_TXN_DTL row as plain fields that AbstractTbMgr fills from query results and
 * reads back, through AbstractTbInfo, for insert and update. Codes, identifiers and date parts
 * stay strings exactly as the driver returns them. Only bonusQty and txnRedeemAmt are numeric, and
 * their setters accept any Number. No method checks or trims a value.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_UPLOAD_TXN_DTL.
 */
public class TbUploadTxnDtlInfo extends AbstractTbInfo {

	/**
	 * AbstractTbMgr maps each field to a column by passing the field's own name through
	 * AbstractTbInfo.toColumnName, so renaming a field changes the column used in every statement.
	 */
	private String balanceId;
	private String balanceType;
	private String bonusBase;
	private String bonusEdate;
	private String bonusId;
	private Double bonusQty;
	private String bonusSdate;
	private String cardNo;
	private String expiryDate;
	private String lmsInvoiceNo;
	private String pCode;
	private String parDay;
	private String parMon;
	private String regionId;
	private String txnCode;
	private Double txnRedeemAmt;

	/**
	 * AbstractTbMgr calls this with no arguments by reflection, both for its template and for each
	 * fetched row, so it must stay accessible and parameterless.
	 */
	public TbUploadTxnDtlInfo() {
		super("TB_UPLOAD_TXN_DTL");
	}

	public String getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(String balanceId) {
		this.balanceId = balanceId;
	}

	public String getBalanceType() {
		return balanceType;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getBonusBase() {
		return bonusBase;
	}

	public void setBonusBase(String bonusBase) {
		this.bonusBase = bonusBase;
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

	/**
	 * Any Number is stored as its double value: Integer 3 becomes 3.0, a BigDecimal is rounded to
	 * the nearest double, and null clears the field.
	 */
	public void setBonusQty(Number bonusQty) {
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

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}

	public Double getTxnRedeemAmt() {
		return txnRedeemAmt;
	}

	public void setTxnRedeemAmt(Number txnRedeemAmt) {
		this.txnRedeemAmt = txnRedeemAmt == null ? null : Double.valueOf(txnRedeemAmt.doubleValue());
	}

}
