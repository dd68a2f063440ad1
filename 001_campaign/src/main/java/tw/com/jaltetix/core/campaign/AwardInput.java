/*
 * Carries one award request into the matching code: the transaction (amounts, date, time, codes),
 * the merchant and terminal that took it, nested card and customer details, and a JDBC Connection
 * from the caller. It is a plain mutable bean: setters store what they are given without checks,
 * and getters return the same references. The nested CardInfo and CustInfo objects are therefore
 * shared with every reader. A caller fills the fields before handing the object on; no method here
 * depends on the order of those calls.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;

public class AwardInput {
	private String calledBy;
	private String testCaseNo;
	private String progId;
    /**
     * The field starts with a capital letter, but the accessors are getSqlCmd and setSqlCmd, so
     * bean tools that look at methods see the property sqlCmd.
     */
    private String  SqlCmd;
	private String lmsInvoiceNo;
	private String acquireId;
	private String acquireRegionId;
	private String merchId;
	/**
	 * merchUD1 to merchUD5 are five string slots that are stored and returned alike, with no
	 * checks.
	 */
	private String merchUD1;
	private String merchUD2;
	private String merchUD3;
	private String merchUD4;
	private String merchUD5;
	
	private String merchGroupId;
	private String termId;
	/**
	 * termUD1 to termUD5 follow the same pattern for the terminal.
	 */
	private String termUD1;
	private String termUD2;
	private String termUD3;
	private String termUD4;
	private String termUD5;
	
	private String storeCounterId;
	private String transDate;
	private String transTime;
	/**
	 * The accessors are getPCode and setPCode; JavaBeans introspection keeps a name whose first
	 * two letters are capitals, so the property is PCode, not pCode.
	 */
	private String pCode;
	private String txnCode;
	/**
	 * Amounts are binary doubles, so 0.1 + 0.2 is not exactly 0.3 and sums can drift; an amount
	 * never set reads 0.0, the same as a real zero.
	 */
	private double creditAuthAmt;
	private String creditAuthCode;
	private double transAmt;
	private double bonusAmt;
	private double refundAmt;	
	private double prodQty;
	private String prodCode;
	private String transFrom;
	private String adjDesc;
	private String onUs;
	private String status;
	private String currencyCode;
	private String countryCode;
	private String mccCode;
	
	/**
	 * Kept as a String rather than a boolean, so any text or null can be stored; it stays null
	 * until set.
	 */
	private String needModifyCampaignTable;	
	/**
	 * cardInfo and custInfo start as new objects, so their getters return non-null until a setter
	 * replaces them with null.
	 */
	private CardInfo cardInfo= new CardInfo();
	private CustInfo custInfo= new CustInfo();
	private String acquireBin;
	/**
	 * Only a reference is held; nothing in this class opens, commits or closes the connection, so
	 * its lifetime belongs to the caller.
	 */
	private Connection connFromCaller;
	
	private String merchDesc;
	private String tcCodeGroupId;
	private String tcCode;
	
	private String cycleDay;
	
	private String extBonusId;
	private double extTotalTransAmt;
	/**
	 * A double even though it counts times, so it holds whatever number is set, fractions
	 * included.
	 */
	private double extTotalTransTimes;	
	
	
	
	
	public String getCycleDay() {
		return cycleDay;
	}
	public void setCycleDay(String cycleDay) {
		this.cycleDay = cycleDay;
	}
	public String getAcquireId() {
		return acquireId;
	}
	public void setAcquireId(String acquireId) {
		this.acquireId = acquireId;
	}
	public String getAdjDesc() {
		return adjDesc;
	}
	public void setAdjDesc(String adjDesc) {
		this.adjDesc = adjDesc;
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
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}
	public String getMerchGroupId() {
		return merchGroupId;
	}
	public void setMerchGroupId(String merchGroupId) {
		this.merchGroupId = merchGroupId;
	}
	public String getMerchId() {
		return merchId;
	}
	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}
	public String getOnUs() {
		return onUs;
	}
	public void setOnUs(String onUs) {
		this.onUs = onUs;
	}
	public String getPCode() {
		return pCode;
	}
	/**
	 * The parameter is named code; the assignment still targets the field pCode.
	 */
	public void setPCode(String code) {
		pCode = code;
	}
	
	public String getProdCode() {
		return prodCode;
	}
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	public double getProdQty() {
		return prodQty;
	}
	public void setProdQty(double prodQty) {
		this.prodQty = prodQty;
	}
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStoreCounterId() {
		return storeCounterId;
	}
	public void setStoreCounterId(String storeCounterId) {
		this.storeCounterId = storeCounterId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public double getTransAmt() {
		return transAmt;
	}
	public void setTransAmt(double transAmt) {
		this.transAmt = transAmt;
	}
	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	public String getTransFrom() {
		return transFrom;
	}
	public void setTransFrom(String transFrom) {
		this.transFrom = transFrom;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getTxnCode() {
		return txnCode;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}

	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getMccCode() {
		return mccCode;
	}
	public void setMccCode(String mccCode) {
		this.mccCode = mccCode;
	}
	/**
	 * Returns the held object, not a copy, so changes made through it show up in this input.
	 */
	public CardInfo getCardInfo() {
		return cardInfo;
	}
	/**
	 * Replaces the nested object; passing null makes later getCardInfo calls return null.
	 */
	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}
	public CustInfo getCustInfo() {
		return custInfo;
	}
	public void setCustInfo(CustInfo custInfo) {
		this.custInfo = custInfo;
	}
	public String getAcquireRegionId() {
		return acquireRegionId;
	}
	public void setAcquireRegionId(String acquireRegionId) {
		this.acquireRegionId = acquireRegionId;
	}
	

	public String getNeedModifyCampaignTable() {
		return needModifyCampaignTable;
	}
	public void setNeedModifyCampaignTable(String needModifyCampaignTable) {
		this.needModifyCampaignTable = needModifyCampaignTable;
	}
	public String getTestCaseNo() {
		return testCaseNo;
	}
	public void setTestCaseNo(String testCaseNo) {
		this.testCaseNo = testCaseNo;
	}
	public String getSqlCmd() {
		return SqlCmd;
	}
	public void setSqlCmd(String sqlCmd) {
		SqlCmd = sqlCmd;
	}
	public String getAcquireBin() {
		return acquireBin;
	}
	public void setAcquireBin(String acquireBin) {
		this.acquireBin = acquireBin;
	}
	public String getMerchUD1() {
		return merchUD1;
	}
	public void setMerchUD1(String merchUD1) {
		this.merchUD1 = merchUD1;
	}
	public String getMerchUD2() {
		return merchUD2;
	}
	public void setMerchUD2(String merchUD2) {
		this.merchUD2 = merchUD2;
	}
	public String getMerchUD3() {
		return merchUD3;
	}
	public void setMerchUD3(String merchUD3) {
		this.merchUD3 = merchUD3;
	}
	public String getMerchUD4() {
		return merchUD4;
	}
	public void setMerchUD4(String merchUD4) {
		this.merchUD4 = merchUD4;
	}
	public String getMerchUD5() {
		return merchUD5;
	}
	public void setMerchUD5(String merchUD5) {
		this.merchUD5 = merchUD5;
	}
	public String getTermUD1() {
		return termUD1;
	}
	public void setTermUD1(String termUD1) {
		this.termUD1 = termUD1;
	}
	public String getTermUD2() {
		return termUD2;
	}
	public void setTermUD2(String termUD2) {
		this.termUD2 = termUD2;
	}
	public String getTermUD3() {
		return termUD3;
	}
	public void setTermUD3(String termUD3) {
		this.termUD3 = termUD3;
	}
	public String getTermUD4() {
		return termUD4;
	}
	public void setTermUD4(String termUD4) {
		this.termUD4 = termUD4;
	}
	public String getTermUD5() {
		return termUD5;
	}
	public void setTermUD5(String termUD5) {
		this.termUD5 = termUD5;
	}
	public String getCalledBy() {
		return calledBy;
	}
	public void setCalledBy(String calledBy) {
		this.calledBy = calledBy;
	}
	public String getMerchDesc() {
		return merchDesc;
	}
	public void setMerchDesc(String merchDesc) {
		this.merchDesc = merchDesc;
	}
	public String getTcCode() {
		return tcCode;
	}
	public void setTcCode(String tcCode) {
		this.tcCode = tcCode;
	}
	public String getTcCodeGroupId() {
		return tcCodeGroupId;
	}
	public void setTcCodeGroupId(String tcCodeGroupId) {
		this.tcCodeGroupId = tcCodeGroupId;
	}
	public double getRefundAmt() {
		return refundAmt;
	}
	public void setRefundAmt(double refundAmt) {
		this.refundAmt = refundAmt;
	}
	public String getExtBonusId() {
		return extBonusId;
	}
	public void setExtBonusId(String extBonusId) {
		this.extBonusId = extBonusId;
	}
	public double getExtTotalTransAmt() {
		return extTotalTransAmt;
	}
	public void setExtTotalTransAmt(double extTotalTransAmt) {
		this.extTotalTransAmt = extTotalTransAmt;
	}
	public double getExtTotalTransTimes() {
		return extTotalTransTimes;
	}
	public void setExtTotalTransTimes(double extTotalTransTimes) {
		this.extTotalTransTimes = extTotalTransTimes;
	}
	public Connection getConnFromCaller() {
		return connFromCaller;
	}
	/**
	 * Stores the caller's connection as given, without checking whether it is open.
	 */
	public void setConnFromCaller(Connection connFromCaller) {
		this.connFromCaller = connFromCaller;
	}
	public double getBonusAmt() {
		return bonusAmt;
	}
	public void setBonusAmt(double bonusAmt) {
		this.bonusAmt = bonusAmt;
	}	
}
