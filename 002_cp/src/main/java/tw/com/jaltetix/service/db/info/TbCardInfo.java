/*
 * Holds one row of TB_CARD, the widest row type among these classes, as a mutable bean with one
 * private field, getter and setter per column. Dates, times, flags, codes and identifiers are all
 * kept as String, and the five numeric columns are kept as Double converted from any Number. The
 * constructor passes the superclass the table name and then CARD_NO and EXPIRY_DATE, the same two
 * values that TbCardPK holds.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CARD.
 */
public class TbCardInfo extends AbstractTbInfo {

	private String acctId;
	private String activeCardFlag;
	private String activeDate;
	private String activeFlag;
	/**
	 * Approval date and time are held in separate String fields with no shared format check;
	 * setting one does not touch the other.
	 */
	private String aprvDate;
	private String aprvTime;
	private String aprvUserid;
	private String associatorId;
	private String balTransferFlag;
	/**
	 * billCutDay and newBillCutDay are separate fields; no code here moves the new value into the
	 * old one.
	 */
	private String billCutDay;
	private String billValidDate;
	/**
	 * This is one of five Double columns; the others are lastYearCnsAmt, preloadAmt,
	 * totalReloadAmt and totalUseAmt, and all five are set through Number-typed setters.
	 */
	private Double cardFee;
	private String cardLevel;
	/**
	 * Together with expiryDate, this is one of the two values named in the constructor's column
	 * list; lastCardNo, creditCardNo and showCardNo are separate fields that setCardNo never
	 * changes.
	 */
	private String cardNo;
	private String cardOpenOwner;
	private String cardOwner;
	private String cardPlan;
	private String cardProduct;
	private String cardholderId;
	private String cleanDate;
	/**
	 * The credit-prefixed fields form a second set of number, expiry and dates next to cardNo and
	 * expiryDate; the class keeps the two sets apart and copies nothing between them.
	 */
	private String creditActiveDate;
	private String creditApprovalDate;
	private String creditCardNo;
	private String creditExpiryDate;
	private String custId;
	private String deliveryStatus;
	private String expiryDate;
	private String failCode;
	private String firstReloadDate;
	private String firstTxnDate;
	private String inactiveDate;
	/**
	 * infile and outfile are plain Strings; nothing in this class reads or writes a file.
	 */
	private String infile;
	/**
	 * Kept as a String, so values such as 01 and 1 stay distinct.
	 */
	private String keyVersion;
	private String lastCardNo;
	/**
	 * Unlike the aprv and reg pairs, the date and the time share one String field here.
	 */
	private String lastEdcDateTime;
	private String lastExpiryDate;
	private String lastLmsInvoiceNo;
	private String lastReloadDate;
	private String lastTxnDate;
	private Double lastYearCnsAmt;
	private String memId;
	private String mifareUlUid;
	private String newBillCutDay;
	private String outfile;
	private String pbValidEdate;
	private String pbValidSdate;
	private String pbmProcDate;
	private String persoBatchNo;
	private Double preloadAmt;
	private String preloadDwDate;
	/**
	 * previousStatus is not filled when setStatus runs; a caller that wants the old value kept has
	 * to copy it here before overwriting status.
	 */
	private String previousStatus;
	private String primaryCard;
	private String regDate;
	private String regTime;
	/**
	 * regionId and custId are also the two column names that TbCustInfo passes to its superclass;
	 * this class only carries them as plain fields.
	 */
	private String regionId;
	private String showCardNo;
	private String status;
	private String statusUpdateDate;
	private Double totalReloadAmt;
	private Double totalUseAmt;
	/**
	 * ud1 to ud5 are five free String columns with the same getter and setter shape as the rest of
	 * the class.
	 */
	private String ud1;
	private String ud2;
	private String ud3;
	private String ud4;
	private String ud5;
	/**
	 * uptDate, uptTime and uptUserid are set only by callers; no setter here stamps them when
	 * another field changes.
	 */
	private String uptDate;
	private String uptTime;
	private String uptUserid;

	public TbCardInfo() {
		// The table name comes with two column names, unlike TbCardExtInfo, which passes the table
		// name alone.
		super("TB_CARD", "CARD_NO", "EXPIRY_DATE");
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}

	public String getActiveCardFlag() {
		return activeCardFlag;
	}

	public void setActiveCardFlag(String activeCardFlag) {
		this.activeCardFlag = activeCardFlag;
	}

	public String getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(String activeDate) {
		this.activeDate = activeDate;
	}

	public String getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(String activeFlag) {
		this.activeFlag = activeFlag;
	}

	public String getAprvDate() {
		return aprvDate;
	}

	public void setAprvDate(String aprvDate) {
		this.aprvDate = aprvDate;
	}

	public String getAprvTime() {
		return aprvTime;
	}

	public void setAprvTime(String aprvTime) {
		this.aprvTime = aprvTime;
	}

	public String getAprvUserid() {
		return aprvUserid;
	}

	public void setAprvUserid(String aprvUserid) {
		this.aprvUserid = aprvUserid;
	}

	public String getAssociatorId() {
		return associatorId;
	}

	public void setAssociatorId(String associatorId) {
		this.associatorId = associatorId;
	}

	public String getBalTransferFlag() {
		return balTransferFlag;
	}

	public void setBalTransferFlag(String balTransferFlag) {
		this.balTransferFlag = balTransferFlag;
	}

	public String getBillCutDay() {
		return billCutDay;
	}

	public void setBillCutDay(String billCutDay) {
		this.billCutDay = billCutDay;
	}

	public String getBillValidDate() {
		return billValidDate;
	}

	public void setBillValidDate(String billValidDate) {
		this.billValidDate = billValidDate;
	}

	/**
	 * Returns the boxed Double itself, so a caller that unboxes it into a double gets a
	 * NullPointerException when the column was never set.
	 */
	public Double getCardFee() {
		return cardFee;
	}

	public void setCardFee(Number cardFee) {
		// A null argument keeps the field null, so a missing fee stays distinct from 0.0; an
		// Integer 150 is stored as 150.0.
		this.cardFee = cardFee == null ? null : Double.valueOf(cardFee.doubleValue());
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
		// Stores the reference as given; an empty or null card number is accepted without any
		// check.
		this.cardNo = cardNo;
	}

	public String getCardOpenOwner() {
		return cardOpenOwner;
	}

	public void setCardOpenOwner(String cardOpenOwner) {
		this.cardOpenOwner = cardOpenOwner;
	}

	public String getCardOwner() {
		return cardOwner;
	}

	public void setCardOwner(String cardOwner) {
		this.cardOwner = cardOwner;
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

	public String getCardholderId() {
		return cardholderId;
	}

	public void setCardholderId(String cardholderId) {
		this.cardholderId = cardholderId;
	}

	public String getCleanDate() {
		return cleanDate;
	}

	public void setCleanDate(String cleanDate) {
		this.cleanDate = cleanDate;
	}

	public String getCreditActiveDate() {
		return creditActiveDate;
	}

	public void setCreditActiveDate(String creditActiveDate) {
		this.creditActiveDate = creditActiveDate;
	}

	public String getCreditApprovalDate() {
		return creditApprovalDate;
	}

	public void setCreditApprovalDate(String creditApprovalDate) {
		this.creditApprovalDate = creditApprovalDate;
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

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getDeliveryStatus() {
		return deliveryStatus;
	}

	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		// No format is enforced and the value is stored exactly as passed, so any date rules are
		// left to the caller.
		this.expiryDate = expiryDate;
	}

	public String getFailCode() {
		return failCode;
	}

	public void setFailCode(String failCode) {
		this.failCode = failCode;
	}

	public String getFirstReloadDate() {
		return firstReloadDate;
	}

	public void setFirstReloadDate(String firstReloadDate) {
		this.firstReloadDate = firstReloadDate;
	}

	public String getFirstTxnDate() {
		return firstTxnDate;
	}

	public void setFirstTxnDate(String firstTxnDate) {
		this.firstTxnDate = firstTxnDate;
	}

	public String getInactiveDate() {
		return inactiveDate;
	}

	public void setInactiveDate(String inactiveDate) {
		this.inactiveDate = inactiveDate;
	}

	public String getInfile() {
		return infile;
	}

	public void setInfile(String infile) {
		this.infile = infile;
	}

	public String getKeyVersion() {
		return keyVersion;
	}

	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}

	public String getLastCardNo() {
		return lastCardNo;
	}

	public void setLastCardNo(String lastCardNo) {
		this.lastCardNo = lastCardNo;
	}

	public String getLastEdcDateTime() {
		return lastEdcDateTime;
	}

	public void setLastEdcDateTime(String lastEdcDateTime) {
		this.lastEdcDateTime = lastEdcDateTime;
	}

	public String getLastExpiryDate() {
		return lastExpiryDate;
	}

	public void setLastExpiryDate(String lastExpiryDate) {
		this.lastExpiryDate = lastExpiryDate;
	}

	public String getLastLmsInvoiceNo() {
		return lastLmsInvoiceNo;
	}

	public void setLastLmsInvoiceNo(String lastLmsInvoiceNo) {
		this.lastLmsInvoiceNo = lastLmsInvoiceNo;
	}

	public String getLastReloadDate() {
		return lastReloadDate;
	}

	public void setLastReloadDate(String lastReloadDate) {
		this.lastReloadDate = lastReloadDate;
	}

	public String getLastTxnDate() {
		return lastTxnDate;
	}

	public void setLastTxnDate(String lastTxnDate) {
		this.lastTxnDate = lastTxnDate;
	}

	public Double getLastYearCnsAmt() {
		return lastYearCnsAmt;
	}

	public void setLastYearCnsAmt(Number lastYearCnsAmt) {
		// The value goes through doubleValue, so a Long above 2^53, such as 9007199254740993, is
		// stored as 9007199254740992.0.
		this.lastYearCnsAmt = lastYearCnsAmt == null ? null : Double.valueOf(lastYearCnsAmt.doubleValue());
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getMifareUlUid() {
		return mifareUlUid;
	}

	public void setMifareUlUid(String mifareUlUid) {
		this.mifareUlUid = mifareUlUid;
	}

	public String getNewBillCutDay() {
		return newBillCutDay;
	}

	public void setNewBillCutDay(String newBillCutDay) {
		this.newBillCutDay = newBillCutDay;
	}

	public String getOutfile() {
		return outfile;
	}

	public void setOutfile(String outfile) {
		this.outfile = outfile;
	}

	public String getPbValidEdate() {
		return pbValidEdate;
	}

	public void setPbValidEdate(String pbValidEdate) {
		this.pbValidEdate = pbValidEdate;
	}

	public String getPbValidSdate() {
		return pbValidSdate;
	}

	public void setPbValidSdate(String pbValidSdate) {
		this.pbValidSdate = pbValidSdate;
	}

	public String getPbmProcDate() {
		return pbmProcDate;
	}

	public void setPbmProcDate(String pbmProcDate) {
		this.pbmProcDate = pbmProcDate;
	}

	public String getPersoBatchNo() {
		return persoBatchNo;
	}

	public void setPersoBatchNo(String persoBatchNo) {
		this.persoBatchNo = persoBatchNo;
	}

	public Double getPreloadAmt() {
		return preloadAmt;
	}

	public void setPreloadAmt(Number preloadAmt) {
		// A BigDecimal of 100.10 is stored as the nearest double, 100.1; its scale and trailing
		// zeros are dropped.
		this.preloadAmt = preloadAmt == null ? null : Double.valueOf(preloadAmt.doubleValue());
	}

	public String getPreloadDwDate() {
		return preloadDwDate;
	}

	public void setPreloadDwDate(String preloadDwDate) {
		this.preloadDwDate = preloadDwDate;
	}

	public String getPreviousStatus() {
		return previousStatus;
	}

	public void setPreviousStatus(String previousStatus) {
		this.previousStatus = previousStatus;
	}

	public String getPrimaryCard() {
		return primaryCard;
	}

	public void setPrimaryCard(String primaryCard) {
		this.primaryCard = primaryCard;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getShowCardNo() {
		return showCardNo;
	}

	public void setShowCardNo(String showCardNo) {
		this.showCardNo = showCardNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		// Leaves previousStatus and statusUpdateDate untouched, so a status change made through
		// this setter alone updates only this one field.
		this.status = status;
	}

	public String getStatusUpdateDate() {
		return statusUpdateDate;
	}

	public void setStatusUpdateDate(String statusUpdateDate) {
		this.statusUpdateDate = statusUpdateDate;
	}

	public Double getTotalReloadAmt() {
		return totalReloadAmt;
	}

	public void setTotalReloadAmt(Number totalReloadAmt) {
		// Replaces the total rather than adding to it; passing 50 when the field holds 200.0
		// leaves 50.0.
		this.totalReloadAmt = totalReloadAmt == null ? null : Double.valueOf(totalReloadAmt.doubleValue());
	}

	public Double getTotalUseAmt() {
		return totalUseAmt;
	}

	public void setTotalUseAmt(Number totalUseAmt) {
		// Follows the same replace-not-add rule as setTotalReloadAmt; null clears the total to
		// null, not to 0.0.
		this.totalUseAmt = totalUseAmt == null ? null : Double.valueOf(totalUseAmt.doubleValue());
	}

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

	public String getUptDate() {
		return uptDate;
	}

	public void setUptDate(String uptDate) {
		this.uptDate = uptDate;
	}

	public String getUptTime() {
		return uptTime;
	}

	public void setUptTime(String uptTime) {
		this.uptTime = uptTime;
	}

	public String getUptUserid() {
		// Returns null until setUptUserid stores a value, since the field starts out null.
		return uptUserid;
	}

	public void setUptUserid(String uptUserid) {
		this.uptUserid = uptUserid;
	}

}
