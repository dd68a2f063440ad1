/*
 * Mutable bean for one card: its issuer, holder, account, card and credit-card numbers, dates,
 * block codes, a reload limit and a discount rate with its validity dates. Setters store values as
 * given, with no parsing or range check, and dates are kept as plain strings. The discount starts
 * at 100, meaning no discount, and a package-private alreadySelect flag can only be read or set
 * from within this package.
 */
package tw.com.jaltetix.core.campaign;

public class CardInfo {

	private String issRegionId;
	private String issMemId;
	private String cardholderId;
	private String acctId;
	private String cardProduct;
	private String cardNo;
	/**
	 * Like every other date field here, a plain string; no format is checked or converted.
	 */
	private String expiryDate;
	private String activeDate;
	private String creditActiveDate;
	private String approvalDate;
	private String creditCardNo;
	private String creditExpiryDate;
	private String primaryCard;
	private String cardLevel;
	private String cardPlan;
	private String cardWithHyloyalApplet;
	private String ud1;
	private String ud2;
	private String ud3;
	private String ud4;
	private String ud5;
	private String cardBlockCode;
	private String acctBlockCode;
	/**
	 * A Number with no default, so it stays null until set; callers must allow for null before
	 * unboxing.
	 */
	private Number reloadLimits;
	/**
	 * Starts at 100 so a card that never had a discount set pays full price.
	 */
	private double discount = 100.0d;
	private String discountValidSdate;
	private String discountValidEdate;

	/**
	 * Kept apart from discountValidEdate; the two end dates are set and read independently.
	 */
	private String preDiscountValidEdate;
	

	/**
	 * Package-private and false by default; only code in this package can change it, through the
	 * accessors below.
	 */
	boolean alreadySelect = false;

	public String getUd1() {
		return ud1;
	}
	public void setUd1(String ud1) {
		this.ud1 = ud1;
	}
	public String getUd2() {
		return ud2;
	}
	public void setUd2(String ud2) {
		this.ud2 = ud2;
	}
	public String getUd3() {
		return ud3;
	}
	public void setUd3(String ud3) {
		this.ud3 = ud3;
	}
	public String getUd4() {
		return ud4;
	}
	public void setUd4(String ud4) {
		this.ud4 = ud4;
	}
	public String getUd5() {
		return ud5;
	}
	public void setUd5(String ud5) {
		this.ud5 = ud5;
	}

	public String getAcctId() {
		return acctId;
	}
	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}
	public String getActiveDate() {
		return activeDate;
	}
	public void setActiveDate(String activeDate) {
		this.activeDate = activeDate;
	}
	public String getApprovalDate() {
		return approvalDate;
	}
	public void setApprovalDate(String approvalDate) {
		this.approvalDate = approvalDate;
	}
	public String getCardholderId() {
		return cardholderId;
	}
	public void setCardholderId(String cardholderId) {
		this.cardholderId = cardholderId;
	}
	public String getCardLevel() {
		return cardLevel;
	}
	public void setCardLevel(String cardLevel) {
		this.cardLevel = cardLevel;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCardPlan() {
		return cardPlan;
	}
	public void setCardPlan(String cardPlan) {
		this.cardPlan = cardPlan;
	}

	public String getCardProduct() {
		return cardProduct;
	}
	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}
	public String getCardWithHyloyalApplet() {
		return cardWithHyloyalApplet;
	}
	public void setCardWithHyloyalApplet(String cardWithHyloyalApplet) {
		this.cardWithHyloyalApplet = cardWithHyloyalApplet;
	}
	public String getCreditActiveDate() {
		return creditActiveDate;
	}
	public void setCreditActiveDate(String creditActiveDate) {
		this.creditActiveDate = creditActiveDate;
	}
	public String getCreditCardNo() {
		return creditCardNo;
	}
	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
	}
	public String getCreditExpiryDate() {
		return creditExpiryDate;
	}
	public void setCreditExpiryDate(String creditExpiryDate) {
		this.creditExpiryDate = creditExpiryDate;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getIssMemId() {
		return issMemId;
	}
	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
	}
	public String getPrimaryCard() {
		return primaryCard;
	}
	public void setPrimaryCard(String primaryCard) {
		this.primaryCard = primaryCard;
	}

	public String getIssRegionId() {
		return issRegionId;
	}
	public void setIssRegionId(String issRegionId) {
		this.issRegionId = issRegionId;
	}
	public String getAcctBlockCode() {
		return acctBlockCode;
	}
	public void setAcctBlockCode(String acctBlockCode) {
		this.acctBlockCode = acctBlockCode;
	}
	public String getCardBlockCode() {
		return cardBlockCode;
	}
	public void setCardBlockCode(String cardBlockCode) {
		this.cardBlockCode = cardBlockCode;
	}

	/**
	 * Returns whatever Number was stored, possibly null.
	 */
	public Number getReloadLimits() {
		return reloadLimits;
	}
	public void setReloadLimits(Number reloadLimits) {
		this.reloadLimits = reloadLimits;
	}
	
	/**
	 * 取得折扣率 (若為100，代表不打折)
	 */
	public double getDiscount() {
		// Returns 100 unless setDiscount was called.
		return discount;
	}
	/**
	 * 設定折扣率。<br>
	 * 例如，原價為100元，此屬性值設成100，即代表無折扣，實際付款為100元。若此值設成30，則實際付款為30元。
	 */
	public void setDiscount(double discount) {
		// No bounds check: values above 100 or below zero are stored unchanged.
		this.discount = discount;
	}
	public String getDiscountValidSdate() {
		return discountValidSdate;
	}
	public void setDiscountValidSdate(String discountValidSdate) {
		this.discountValidSdate = discountValidSdate;
	}
	public String getDiscountValidEdate() {
		return discountValidEdate;
	}
	public void setDiscountValidEdate(String discountValidEdate) {
		this.discountValidEdate = discountValidEdate;
	}
	public String getPreDiscountValidEdate() {
		return preDiscountValidEdate;
	}
	public void setPreDiscountValidEdate(String preDiscountValidEdate) {
		this.preDiscountValidEdate = preDiscountValidEdate;
	}
	/**
	 * Package-private, so this flag is not visible to callers outside the package.
	 */
	boolean isAlreadySelect() {

		return alreadySelect;

	}
	/**
	 * Setting it has no effect on any other field.
	 */
	void setAlreadySelect(boolean alreadySelect) {

		this.alreadySelect = alreadySelect;

	}

}
