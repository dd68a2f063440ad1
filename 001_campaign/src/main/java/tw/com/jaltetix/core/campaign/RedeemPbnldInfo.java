/*
 * Mutable holder for one redemption request and its outcome: campaign and rule codes, card and ID
 * data, card authorization and transaction details, plus status, error and result code fields.
 * Each field is set and read only through its own getter/setter pair, with no validation,
 * conversion or cross-field checks. Callers therefore decide what each value means and in what
 * order the fields get filled.
 */
package tw.com.jaltetix.core.campaign;

/**
 * No constructor is declared, so the implicit no-arg one leaves every String null and both doubles
 * at 0.0. With no equals or hashCode, two instances holding the same values are still unequal and
 * can't serve as content-based map keys.
 */
public class RedeemPbnldInfo {
	private String  progId;//活動代碼
    private String ruleId;//規則代碼
    private String serNo ;		
    private String cardNo;//卡號
    private String expiryDate;//卡的有效期
    private String cardProduct;
    private String lmsInvoiceNo ;//LMS發票序號
    private String id;//所屬ID
    /**
     * Dates and times in this class are kept as raw strings, so no format is enforced and any
     * comparison on them is textual unless the caller parses them first.
     */
    private String idSDate;//ID開始日
    private String idEDate;//ID結束日
    /**
     * Held apart from idEDate: setting one never changes the other, so code that needs both values
     * must fill both.
     */
    private String validIdEDate;//ID結束日
    /**
     * qty and creditAuthAmt are doubles, so decimal amounts such as 0.1 are stored approximately;
     * round before comparing or summing when exact totals matter.
     */
    private double qty;//規則達成份數
    private String progForWhoId;//適用對象
    private String transFrom;//交易通路
    private String termId;//POS機代號
    private String merchId;//特約機構代號
    private double creditAuthAmt;//本次刷卡金額
    private String creditAuthCode;//授權碼
    private String transDate;//交易日期
    private String transTime;//交易時間
    /**
     * The accessors for pCode are named getPCode/setPCode, so java.beans introspection exposes the
     * property as PCode, not pCode; any reflection-based mapping keyed on the name must use that
     * spelling.
     */
    private String pCode;
    private String txnCode;
    private String status;
    private String redeemDesc;
    private String sign;
    private String partCycle;
    /**
     * errMsg, status and rcode are independent fields; nothing here clears errMsg when status or
     * rcode change, so a reused instance keeps any earlier message.
     */
    private String errMsg;
    private String rcode;
    
    
    public String getRedeemDesc() {
		return redeemDesc;
	}

	public void setRedeemDesc(String redeemDesc) {
		this.redeemDesc = redeemDesc;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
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

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdEDate() {
		return idEDate;
	}

	public void setIdEDate(String idEDate) {
		this.idEDate = idEDate;
	}

	public String getIdSDate() {
		return idSDate;
	}

	public void setIdSDate(String idSDate) {
		this.idSDate = idSDate;
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getPartCycle() {
		return partCycle;
	}

	public void setPartCycle(String partCycle) {
		this.partCycle = partCycle;
	}

	public String getPCode() {
		return pCode;
	}

	/**
	 * The parameter is named code, so the unqualified assignment reaches the field pCode without
	 * needing this.
	 */
	public void setPCode(String code) {
		pCode = code;
	}

	public String getProgForWhoId() {
		return progForWhoId;
	}

	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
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

	public String getSerNo() {
		return serNo;
	}

	public void setSerNo(String serNo) {
		this.serNo = serNo;
	}

	public String getValidIdEDate() {
		return validIdEDate;
	}

	public void setValidIdEDate(String validIdEDate) {
		this.validIdEDate = validIdEDate;
	}

	public String getCardProduct() {
		return cardProduct;
	}

	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}
	
}
