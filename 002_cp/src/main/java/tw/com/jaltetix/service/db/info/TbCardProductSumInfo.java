/*
 * Holds one row of TB_CARD_PRODUCT_SUM, with member, card product, currency and date identifiers
 * as String. Its five measures, creditAuthAmt, txnAmt, txnCardCnt, txnCnt and txnRedeemAmt, are
 * kept as Double filled from any Number. The constructor passes only the table name. It shares
 * acqMemId, issMemId, cardProduct, pCode, parDay, parMon, procDate and txnRedeemAmt with
 * TbCardProductSumDtlInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CARD_PRODUCT_SUM.
 */
public class TbCardProductSumInfo extends AbstractTbInfo {

	private String acqMemId;
	private Double creditAuthAmt;
	/**
	 * The amounts here carry no currency of their own; currencyCode is a separate String that the
	 * setters never consult.
	 */
	private String currencyCode;
	/**
	 * Uses the same getPCode and setPCode naming as TbCardProductSumDtlInfo, so bean introspection
	 * reports the property as PCode.
	 */
	private String pCode;
	private String parDay;
	private String parMon;
	private Double txnAmt;
	private Double txnCardCnt;
	private Double txnCnt;
	private Double txnRedeemAmt;
	private String issMemId;
	private String cardProduct;
	private String procDate;

	public TbCardProductSumInfo() {
		super("TB_CARD_PRODUCT_SUM");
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

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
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
		this.txnAmt = txnAmt == null ? null : Double.valueOf(txnAmt.doubleValue());
	}

	public Double getTxnCardCnt() {
		return txnCardCnt;
	}

	public void setTxnCardCnt(Number txnCardCnt) {
		this.txnCardCnt = txnCardCnt == null ? null : Double.valueOf(txnCardCnt.doubleValue());
	}

	public Double getTxnCnt() {
		return txnCnt;
	}

	public void setTxnCnt(Number txnCnt) {
		// A count of 5 is stored as 5.0; txnCnt and txnCardCnt are set separately, and nothing
		// here relates one to the other.
		this.txnCnt = txnCnt == null ? null : Double.valueOf(txnCnt.doubleValue());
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
