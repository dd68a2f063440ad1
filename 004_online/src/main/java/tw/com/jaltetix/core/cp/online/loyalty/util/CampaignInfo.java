/*
 * Carries one loyalty transaction's card, merchant, terminal, timing and amount details as mutable
 * properties, plus one derived flag. Setting the processing code through setPCode also sets
 * needModifyCampaignTable from the code's fourth character. If a caller sets the flag directly and
 * then calls setPCode, setPCode overwrites it; in the opposite order the direct value wins. Most
 * string fields start null, but calledBy, progId, storeCounterId, creditAuthCode, mccCode and
 * origLmsInvoiceNo start with non-null defaults.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

public class CampaignInfo {
	
    private String cardNo;
    private String expiryDate;
    private String calledBy = "N";
    private String progId = "";
    
    private String lmsInvoiceNo;
    private String acquireId;
    private String merchId;
    private String termId;
    private String storeCounterId = "";
    private String transDate;
    private String transTime;
    private String pCode;
    private String txnCode;
    private double creditAuthAmt;
    private String creditAuthCode = "";
    private double transAmt;

    /**
     * Starts at -1 while the other amounts start at 0.0, so -1 shows setRefundAmt was never called
     * or was passed -1.
     */
    private double refundAmt = -1;
    
    private String transFrom;
    private String onUs;
    private String currencyCode;
    private String countryCode;
    private String mccCode = "";
    
    /**
     * Stays 0 until setPCode gets a code of at least four characters or the setter is called
     * directly; setPCode itself only ever writes 0 or 1.
     */
    private int needModifyCampaignTable; 

    //for void or refund
    private String origLmsInvoiceNo = "";

    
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
	public String getCalledBy() {
		return calledBy;
	}
	public void setCalledBy(String calledBy) {
		this.calledBy = calledBy;
	}
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}
	public String getAcquireId() {
		return acquireId;
	}
	public void setAcquireId(String acquireId) {
		this.acquireId = acquireId;
	}
	public String getMerchId() {
		return merchId;
	}
	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getStoreCounterId() {
		return storeCounterId;
	}
	public void setStoreCounterId(String storeCounterId) {
		this.storeCounterId = storeCounterId;
	}
	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getPCode() {
		return pCode;
	}
	
	// Refund and void codes (4th character) leave the campaign table untouched
	public void setPCode(String code) {
		// The code is stored before it is checked, so getPCode returns even a null or too-short
		// value.
		this.pCode = code;
		
		// A null or short code leaves the flag as it was: after setPCode("7606") sets 0,
		// setPCode("76") keeps 0.
		if( pCode == null || pCode.length() < 4 )
			return;

		// Index 3 is the last digit of a four-digit code: "7616" gives '6' and 0, "7618" gives '8'
		// and 0, "7617" gives 1, and "7609" also gives 1 because '9' matches neither character.
		if( pCode.charAt(3) == LMSProcCode.REFUND_CHAR ||
			pCode.charAt(3) == LMSProcCode.VOID_CHAR	)
		{
			this.setNeedModifyCampaignTable(0);
		}
		else
			this.setNeedModifyCampaignTable(1);
	}
	
	public String getTxnCode() {
		return txnCode;
	}
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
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
	public double getTransAmt() {
		return transAmt;
	}
	public void setTransAmt(double transAmt) {
		this.transAmt = transAmt;
	}
	public double getRefundAmt() {
		return refundAmt;
	}
	public void setRefundAmt(double refundAmt) {
		this.refundAmt = refundAmt;
	}
	public String getTransFrom() {
		return transFrom;
	}
	public void setTransFrom(String transFrom) {
		this.transFrom = transFrom;
	}
	public String getOnUs() {
		return onUs;
	}
	public void setOnUs(String onUs) {
		this.onUs = onUs;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getMccCode() {
		return mccCode;
	}
	public void setMccCode(String mccCode) {
		this.mccCode = mccCode;
	}
	public int getNeedModifyCampaignTable() {
		return needModifyCampaignTable;
	}
	/**
	 * A direct call overrides what setPCode derived, but only until the next setPCode call.
	 */
	public void setNeedModifyCampaignTable(int needModifyCampaignTable) {
		this.needModifyCampaignTable = needModifyCampaignTable;
	}
	public String getOrigLmsInvoiceNo() {
		return origLmsInvoiceNo;
	}
	public void setOrigLmsInvoiceNo(String origLmsInvoiceNo) {
		this.origLmsInvoiceNo = origLmsInvoiceNo;
	}
    
    
}
