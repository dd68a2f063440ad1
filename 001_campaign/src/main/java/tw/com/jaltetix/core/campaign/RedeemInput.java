/*
 * Carries one redeem request: transaction fields (merchant, terminal, date and time, amounts,
 * product, program), five free merchant slots and five free terminal slots, and nested card and
 * customer details. It is a plain mutable bean that callers fill through setters and read through
 * getters. No setter validates anything, so formats such as the YYYYMMDD date are not enforced
 * here. The card and customer holders start as empty objects and inquiryFlag starts as "0".
 * Numeric fields start at 0.0 and every other String starts as null. toString dumps every field
 * for logging.
 */
package tw.com.jaltetix.core.campaign;

/**
 * 兌換入參
 *
 */
public class RedeemInput {
	/**
	 * LMS發票號碼
	 * LMS_INVOICE_NO
	 */
	private String lmsInvoiceNo;
	/**
	 * 交易收單行
	 * ACQUIRE_ID
	 */
	private String acquireId;
	/**
	 * 商店MerchId
	 * MERCH_ID
	 */
	private String merchId;
	/**
	 * 商店群組
	 * MERCH_GROUP_ID
	 */
	private String merchGroupId;
	/**
	 * 刷卡機終端號碼
	 * TERM_ID 
	 */
	private String termId;
	/**
	 * 收銀機編號
	 * STORE_COUNTER_ID
	 */
	private String storeCounterId;
	/**
	 * 交易日期(YYYYMMDD) 
	 * TRANS_DATE
	 */
	private String transDate;
	/**
	 * 交易時間(HHMMSS)
	 * TRANS_TIME
	 */
	private String transTime;
	/**
	 * 交易碼
	 * PCODE
	 */
	private String pCode;
	/**
	 * 進銷類別
	 * TXN_CODE
	 */
	private String txnCode;
	/**
	 * 刷卡時授權金額
	 * CREDIT_AUTH_AMT
	 */
	private double creditAuthAmt ;
	/**
	 * 刷卡時授權碼
	 * CREDIT_AUTH_CODE
	 */
	private String creditAuthCode;
	/**
	 * 交易金額
	 * TRANS_AMT
	 */
	private double transAmt;
	/**
	 * 產品數量
	 * PROD_QTY
	 */
	private double prodQty;
	/**
	 * 產品Code
	 * PROD_CODE
	 */
	private String prodCode;
	/**
	 * 命掛之Campaign編號(ProgId) PROG_ID
	 */
	private String progId;
	/**
	 * 1、HyPass/CPCD
	 * 2、ATM:轉帳
	 * 3、ATM:繳款
	 * 4、代碼繳款
	 * 5、約定         (ATM約定)
	 * 6、網銀         (網路銀行)
	 * 7、行銀         (行動銀行)
	 * TRANS_FROM 
	 */
	private String transFrom;	

	/**
	 * 帳期
	 * PART_CYCLE
	 */
	private String partCycle;
	/**
	 * 調整理由
	 * ADJ_DESC
	 */
	private String adjDesc;
    /**
     * 幣別
     */
	private String currencyCode;
    /**
     * 國別
     */
	private String countryCode;
	/**
	 * Merchant category code; like the other String fields with no initial value, it stays null
	 * until set, and toString then prints the word null.
	 */
	private String mccCode;
    
	/**
	 * Five merchant-defined slots and, below, five terminal-defined slots with no meaning fixed in
	 * this class; they are only stored, returned and printed.
	 */
	private String merchUD1;
	private String merchUD2;
	private String merchUD3;
	private String merchUD4;
	private String merchUD5;
	private String termUD1;
	private String termUD2;
	private String termUD3;
	private String termUD4;
	private String termUD5;
    
    /**
	 * 會員卡資訊
	 */
	private CardInfo redeemCardInfo = new CardInfo();
	/**
	 * 會員資訊
	 */
	private CustInfo redeemCustInfo = new CustInfo();
	/**
	 * 商店名稱
	 * MERCH_DESC
	 */
	private String merchDesc;
	
	/**
	 * 商店Tc Code 群組
	 * TC_CODE_GROUP_ID
	 */
	private String tcCodeGroupId;
	
	/**
	 * TC_CODE
	 */
	private String tcCode;
	
	/**
	 * 查詢Flag
	 */
	private String inquiryFlag = "0";
	
	/**
	 * Bonus identifier for the redemption; this class neither checks nor derives it and only keeps
	 * what the caller sets.
	 */
	private String redeemBonusId;
	

	/**
	 * Acquirer BIN, kept apart from acquireId; both are stored as given, and no link between them
	 * is checked.
	 */
	private String acquireBin;	
	
	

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

	public String getMerchGroupId() {
		return merchGroupId;
	}

	public void setMerchGroupId(String merchGroupId) {
		this.merchGroupId = merchGroupId;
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

	/**
	 * The parameter is named code but writes the pCode field. Because the accessor pair is
	 * getPCode/setPCode, JavaBeans introspection sees the property as PCode, not pCode.
	 */
	public void setPCode(String code) {
		pCode = code;
	}

	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}

	/**
	 * Amounts are primitive doubles, so an amount that was never set reads as 0.0 and cannot be
	 * told apart from a real zero; a caller that needs the difference must track it separately.
	 */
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

	/**
	 * transAmt is also a double; for example, 100 set here reads back as 100.0 and prints as
	 * transAmt:=100.0.
	 */
	public double getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(double transAmt) {
		this.transAmt = transAmt;
	}

	public String getProdCode() {
		return prodCode;
	}

	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	
	/**
	 * Quantity is a double as well, so a fractional quantity such as 1.5 is kept as given rather
	 * than truncated.
	 */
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

	/**
	 * The channel code is a plain String: the seven channels listed in the field's comment are not
	 * checked here, so any value, including null, is kept.
	 */
	public String getTransFrom() {
		return transFrom;
	}

	public void setTransFrom(String transFrom) {
		this.transFrom = transFrom;
	}

	/**
	 * @return partCycle
	 */
	public String getPartCycle() {
		return partCycle;
	}

	/**
	 * @param partCycle
	 */
	public void setPartCycle(String partCycle) {
		this.partCycle = partCycle;
	}

	/**
	 * @return adjDesc
	 */
	public String getAdjDesc() {
		return adjDesc;
	}

	/**
	 * @param adjDesc
	 */
	public void setAdjDesc(String adjDesc) {
		this.adjDesc = adjDesc;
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
	
	/**
	 * Returns the stored CardInfo reference itself, so changes made through it show up in this
	 * request.
	 */
	public CardInfo getRedeemCardInfo() {
		return redeemCardInfo;
	}

	/**
	 * Replaces the card holder outright; passing null drops the empty default, and
	 * getRedeemCardInfo then returns null.
	 */
	public void setRedeemCardInfo(CardInfo redeemCardInfo) {
		this.redeemCardInfo = redeemCardInfo;
	}	

	/**
	 * Like the card holder, the returned CustInfo is the stored reference, and a null passed to
	 * the setter replaces the empty default.
	 */
	public CustInfo getRedeemCustInfo() {
		return redeemCustInfo;
	}

	public void setRedeemCustInfo(CustInfo redeemCustInfo) {
		this.redeemCustInfo = redeemCustInfo;
	}	
	
	/**
	 * Returns "0" unless a caller has set something else.
	 */
	public String getInquiryFlag() {
		return inquiryFlag;
	}

	/**
	 * Any String is accepted; passing null replaces the "0" default, and toString then prints null
	 * for it.
	 */
	public void setInquiryFlag(String inquiryFlag) {
		this.inquiryFlag = inquiryFlag;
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

	public String getRedeemBonusId() {
		return redeemBonusId;
	}

	public void setRedeemBonusId(String redeemBonusId) {
		this.redeemBonusId = redeemBonusId;
	}

	public String getAcquireBin() {
		return acquireBin;
	}

	public void setAcquireBin(String acquireBin) {
		this.acquireBin = acquireBin;
	}	
	
	/**
	 * Builds one line of name:=value pairs, separated by spaces and wrapped in RedeemInput::[ ...
	 * ], for logs.
	 */
	public String toString(){
    	StringBuffer sb = new StringBuffer();
        sb.append("RedeemInput::[");
        // The superclass is Object, so this adds the class name and identity hash, which tells two
        // requests with equal fields apart in a log.
        sb.append(super.toString() + " ");

        sb.append(" lmsInvoiceNo:=");
        sb.append(this.lmsInvoiceNo);
        sb.append(" acquireId:=");
        sb.append(this.acquireId);
        sb.append(" merchId:=");
        sb.append(this.merchId);
        sb.append(" merchGroupId:=");
        sb.append(this.merchGroupId);
        sb.append(" termId:=");
        sb.append(this.termId);
        sb.append(" storeCounterId:=");
        sb.append(this.storeCounterId);
        sb.append(" transDate:=");
        sb.append(this.transDate);
        sb.append(" transTime:=");
        sb.append(this.transTime);
        sb.append(" pCode:=");
        sb.append(this.pCode);
        sb.append(" txnCode:=");
        sb.append(this.txnCode);
        sb.append(" creditAuthAmt:=");
        // Doubles print in Java's default form, so an authorised amount of 1234.5 appears as
        // 1234.5, and an unset one as 0.0.
        sb.append(this.creditAuthAmt);
        sb.append(" creditAuthCode:=");
        sb.append(this.creditAuthCode);
        sb.append(" transAmt:=");
        sb.append(this.transAmt);
        sb.append(" prodQty:=");
        sb.append(this.prodQty);
        sb.append(" prodCode:=");
        sb.append(this.prodCode);
        sb.append(" progId:=");
        sb.append(this.progId);
        sb.append(" transFrom:=");
        sb.append(this.transFrom);

        sb.append(" partCycle:=");
        sb.append(this.partCycle);
        sb.append(" adjDesc:=");
        sb.append(this.adjDesc);
        sb.append(" currencyCode:=");
        sb.append(this.currencyCode);
        sb.append(" countryCode:=");
        sb.append(this.countryCode);
        sb.append(" mccCode:=");
        sb.append(this.mccCode);
        sb.append(" merchUD1:=");
        sb.append(this.merchUD1);
        sb.append(" merchUD2:=");
        sb.append(this.merchUD2);
        sb.append(" merchUD3:=");
        sb.append(this.merchUD3);
        sb.append(" merchUD4:=");
        sb.append(this.merchUD4);
        sb.append(" merchUD5:=");
        sb.append(this.merchUD5);
        sb.append(" termUD1:=");
        sb.append(this.termUD1);
        sb.append(" termUD2:=");
        sb.append(this.termUD2);
        sb.append(" termUD3:=");
        sb.append(this.termUD3);
        sb.append(" termUD4:=");
        sb.append(this.termUD4);
        sb.append(" termUD5:=");
        sb.append(this.termUD5);
        // The nested card and customer objects print through their own toString; a holder set to
        // null prints as null.
        sb.append(" redeemCardInfo:=");
        sb.append(this.redeemCardInfo);
        sb.append(" redeemCustInfo:=");
        sb.append(this.redeemCustInfo);
        
        sb.append(" merchDesc:=");
        sb.append(this.merchDesc);
        sb.append(" tcCodeGroupId:=");
        sb.append(this.tcCodeGroupId);
        sb.append(" tcCode:=");
        sb.append(this.tcCode);
        sb.append(" inquiryFlag:=");
        sb.append(this.inquiryFlag);

        sb.append(" redeemBonusId:=");
        sb.append(this.redeemBonusId);
        sb.append(" acquireBin:=");
        sb.append(this.acquireBin);
        sb.append("]");
        return sb.toString();       
    }
}
