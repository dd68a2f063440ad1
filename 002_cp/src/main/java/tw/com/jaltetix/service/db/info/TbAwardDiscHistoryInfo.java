/*
 * Holds one row of TB_AWARD_DISC_HISTORY, where each discount value and validity date appears
 * twice: once as a current field and once with an orig prefix. The class only stores what it is
 * given and never fills the orig fields from the current ones or the reverse, so whoever builds
 * the row sets both. discount and origDiscount are Double and go through Number setters; every
 * other field is a String. The constructor passes only the table name to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_DISC_HISTORY.
 */
public class TbAwardDiscHistoryInfo extends AbstractTbInfo {

	private String cardNo;
	/**
	 * Boxed Double, so null stays distinct from 0.0 and a row with no discount can be told apart
	 * from one with a zero discount.
	 */
	private Double discount;
	private String discountValidEdate;
	private String discountValidSdate;
	private String expiryDate;
	private String lmsInvoiceNo;
	private Double origDiscount;
	private String origDiscountValidEdate;
	private String origDiscountValidSdate;
	/**
	 * origPreDiscountValidEdate pairs with preDiscountValidEdate; neither has a matching
	 * start-date field, unlike the discountValid and origDiscountValid pairs.
	 */
	private String origPreDiscountValidEdate;
	private String parDay;
	private String parMon;
	private String preDiscountValidEdate;
	private String progId;
	private String ruleId;
	private String serno;
	private String status;
	private String txnDate;
	private String txnTime;

	public TbAwardDiscHistoryInfo() {
		super("TB_AWARD_DISC_HISTORY");
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Number discount) {
		// Converts via doubleValue(): an Integer 15 becomes 15.0, and a Float 0.85f becomes
		// 0.8500000238418579 because the float's binary value is widened, not its decimal text.
		this.discount = discount == null ? null : Double.valueOf(discount.doubleValue());
	}

	public String getDiscountValidEdate() {
		return discountValidEdate;
	}

	public void setDiscountValidEdate(String discountValidEdate) {
		this.discountValidEdate = discountValidEdate;
	}

	public String getDiscountValidSdate() {
		return discountValidSdate;
	}

	public void setDiscountValidSdate(String discountValidSdate) {
		this.discountValidSdate = discountValidSdate;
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

	public Double getOrigDiscount() {
		return origDiscount;
	}

	public void setOrigDiscount(Number origDiscount) {
		// Same conversion and null handling as setDiscount; passing getDiscount() here copies the
		// current value unchanged, since a Double's doubleValue() is its own value.
		this.origDiscount = origDiscount == null ? null : Double.valueOf(origDiscount.doubleValue());
	}

	public String getOrigDiscountValidEdate() {
		return origDiscountValidEdate;
	}

	public void setOrigDiscountValidEdate(String origDiscountValidEdate) {
		this.origDiscountValidEdate = origDiscountValidEdate;
	}

	public String getOrigDiscountValidSdate() {
		return origDiscountValidSdate;
	}

	public void setOrigDiscountValidSdate(String origDiscountValidSdate) {
		this.origDiscountValidSdate = origDiscountValidSdate;
	}

	public String getOrigPreDiscountValidEdate() {
		return origPreDiscountValidEdate;
	}

	public void setOrigPreDiscountValidEdate(String origPreDiscountValidEdate) {
		this.origPreDiscountValidEdate = origPreDiscountValidEdate;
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

	public String getPreDiscountValidEdate() {
		return preDiscountValidEdate;
	}

	public void setPreDiscountValidEdate(String preDiscountValidEdate) {
		this.preDiscountValidEdate = preDiscountValidEdate;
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

}
