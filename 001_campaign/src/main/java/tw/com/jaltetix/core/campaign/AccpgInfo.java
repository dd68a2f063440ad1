/*
 * Holds one accumulation entry for a card under an award program rule. The entry is filled from a
 * rule record, a date-cycle result and a transaction input. initialAccpgInfo copies values from
 * these three sources into the AccpgInfo it is given. It also turns the two amounts into 0/1
 * counts, and plain getters and setters expose every field. Callers must pass non-null arguments
 * whose card info is present, since each one is dereferenced without checks.
 */
package tw.com.jaltetix.core.campaign;

public class AccpgInfo {
    
    /**
     * Writes into the accpgInfo argument, not into this, so the receiver can be any instance;
     * passing the receiver itself fills it in place.
     */
    public void initialAccpgInfo(AccpgInfo accpgInfo,TbAwardProgRuleInfo tbAwardProgRuleInfo,DateInfoOut dateInfoOut,AwardInput awardInput){
        
        // A positive transaction value counts as one accumulation. For example, 250.0 gives 1,
        // while 0 or -5.0 gives 0.
        if(tbAwardProgRuleInfo.getTxnVal() > 0){
            accpgInfo.setAccumCnt(1);
        }else{
            accpgInfo.setAccumCnt(0);
        }
        
        // The same rule applies to the used amount. A positive used value records one award, and
        // zero or negative records none.
        if(tbAwardProgRuleInfo.getUsedAccumulationTxnVal() > 0){
            accpgInfo.setAwardCnt(1);
        }else{
            accpgInfo.setAwardCnt(0);
        }
        
        accpgInfo.setProgId(tbAwardProgRuleInfo.getProgId());
        // The serial is the cycle's start date, so entries for the same rule cycle share one
        // serno.
        accpgInfo.setSerno(dateInfoOut.getCycleProgSdate());
        accpgInfo.setRuleId(tbAwardProgRuleInfo.getRuleId());
        // getCardInfo is called twice and must not return null.
        accpgInfo.setCardNo(awardInput.getCardInfo().getCardNo());
        accpgInfo.setExpiryDate(awardInput.getCardInfo().getExpiryDate());
        accpgInfo.setInvoiceRefNo(awardInput.getLmsInvoiceNo());
        accpgInfo.setProgForWho(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho());
        accpgInfo.setTermId(awardInput.getTermId());
        accpgInfo.setMerchId(awardInput.getMerchId());
        accpgInfo.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
        // The raw amounts are kept alongside the 0/1 counts, so the counts show only whether a
        // value was positive.
        accpgInfo.setAccumVal(tbAwardProgRuleInfo.getTxnVal());
        accpgInfo.setUsedAccumVal(tbAwardProgRuleInfo.getUsedAccumulationTxnVal());
        // Status is always reset to "1", overwriting any earlier value on a reused instance.
        accpgInfo.setStatus("1");
        accpgInfo.setTxnDate(awardInput.getTransDate());
        accpgInfo.setTxnTime(awardInput.getTransTime());
        
    }
    
    
    public int getAccumCnt() {
        return accumCnt;
    }
    public void setAccumCnt(int accumCnt) {
        this.accumCnt = accumCnt;
    }
    public double getAccumVal() {
        return accumVal;
    }
    public void setAccumVal(double accumVal) {
        this.accumVal = accumVal;
    }
    public int getAwardCnt() {
        return awardCnt;
    }
    public void setAwardCnt(int awardCnt) {
        this.awardCnt = awardCnt;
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
    public String getInvoiceRefNo() {
        return invoiceRefNo;
    }
    public void setInvoiceRefNo(String invoiceRefNo) {
        this.invoiceRefNo = invoiceRefNo;
    }
    public String getMerchId() {
        return merchId;
    }
    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }
    public String getProgForWho() {
        return progForWho;
    }
    public void setProgForWho(String progForWho) {
        this.progForWho = progForWho;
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
    public String getTermId() {
        return termId;
    }
    public void setTermId(String termId) {
        this.termId = termId;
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
    public double getUsedAccumVal() {
        return usedAccumVal;
    }
    public void setUsedAccumVal(double usedAccumVal) {
        this.usedAccumVal = usedAccumVal;
    }


    /**
     * Every String field stays null until a setter or initialAccpgInfo assigns it.
     */
    private String progId;
    private String serno;
    private String ruleId;
    private String cardNo;
    private String expiryDate;
    
    private String invoiceRefNo;
    private String progForWho;
    private String termId;
    
    private String merchId;
    private String progForWhoId;
    
    /**
     * Set only to 0 or 1 by initialAccpgInfo, matching the sign of accumVal.
     */
    private int accumCnt;
    private double accumVal;
    /**
     * Set only to 0 or 1 by initialAccpgInfo, matching the sign of usedAccumVal.
     */
    private int awardCnt;
    private double usedAccumVal;
    
    private String status;
    private String txnDate;
    private String txnTime;
    
    
    
}
