/*
 * Holds one row of TB_CARD_PRODUCT_SUM_DTL, with identifiers for members, card product, bonus
 * period and transaction code as String. Its three measures, bonusQty, ttlCnt and txnRedeemAmt,
 * are kept as Double and their setters take any Number. The constructor passes only the table
 * name.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CARD_PRODUCT_SUM_DTL.
 */
public class TbCardProductSumDtlInfo extends AbstractTbInfo {

	private String acqMemId;
	private String bonusEdate;
	private String bonusId;
	private Double bonusQty;
	private String bonusSdate;
	/**
	 * The accessors are getPCode and setPCode; java.beans.Introspector derives the property name
	 * PCode from them, not pCode, because the first two letters after get are both upper case.
	 */
	private String pCode;
	private String parDay;
	private String parMon;
	/**
	 * A count held as Double, so a count of 12 reads back as 12.0.
	 */
	private Double ttlCnt;
	private String txnCode;
	private Double txnRedeemAmt;
	private String issMemId;
	private String cardProduct;
	private String procDate;

	public TbCardProductSumDtlInfo() {
		super("TB_CARD_PRODUCT_SUM_DTL");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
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
		// null stays null; a negative Number is stored with its sign, since there is no range
		// check.
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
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

	public Double getTtlCnt() {
		return ttlCnt;
	}

	public void setTtlCnt(Number ttlCnt) {
		// An Integer 12 is stored as 12.0; a Long past 2^53 is rounded to the nearest double.
		this.ttlCnt = ttlCnt == null ? null : Double.valueOf(ttlCnt.doubleValue());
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

	public String getIssMemId() {
		return issMemId;
	}

	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
	}

	public String getCardProduct() {
		return cardProduct;
	}

	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}

	public String getProcDate() {
		return procDate;
	}

	public void setProcDate(String procDate) {
		this.procDate = procDate;
	}

}
