/*
 * Turns one rule's evaluation into a single update record, then exposes the record's fields
 * through getters and setters. initialUpdateCrdpgInfo fills it from three sources: rule values and
 * results from TbAwardProgRuleInfo, the cycle start date from DateInfoOut, and invoice number,
 * date and time from AwardInput. It writes to the object passed as its first argument, not
 * necessarily the one it is called on. A null argument fails with a NullPointerException at its
 * first use.
 */
package tw.com.jaltetix.core.campaign;

/**
 *     依照TxnVal是否大於0設定累計交易筆數，依照UsedAccumulationTxnVal是否大於0設定送贈品筆數
 *
 */
public class UpdateCrdpgInfo {
    
    private String progId;//PROG_ID	VARCHAR2(10)	NOT NULL
    
    private String serno;
    
    private String ruleId;//RULE_ID	CHAR(3)			
    
    private String progForWhoId;//PROG_FOR_WHO_ID	CHAR(3)			
    
    private String expiryDate;//EXPIRY_DATE	CHAR(8)			
    
    private String invoiceRefNo;
    
    /**
     * Filled with 0 or 1 by initialUpdateCrdpgInfo, though the setter accepts any int; awardCnt
     * behaves the same way.
     */
    private int accumCnt;
    
    private double accumVal;
    
    private int awardCnt;
    
    private double usedAccumVal;
    
    private double lastAccumVal;
    
    private double lastUsedAccumVal;
    
    private String txnDate;
    
    private String txnTime;
  
    /**
     * To fill the receiver itself, pass it as the first argument, as in
     * x.initialUpdateCrdpgInfo(x, rule, dates, input). For example, txnVal 1500 and
     * usedAccumulationTxnVal 0 give accumCnt 1, awardCnt 0, accumVal 1500 and usedAccumVal 0.
     */
    public void initialUpdateCrdpgInfo(UpdateCrdpgInfo updateCrdpgInfo, TbAwardProgRuleInfo tbAwardProgRuleInfo, DateInfoOut dateInfoOut, AwardInput awardInput)
    {

        // The test is strictly greater than zero, so a txnVal of 0 or below yields accumCnt 0 and
        // the transaction is not counted.
        if(tbAwardProgRuleInfo.getTxnVal() > 0)
            updateCrdpgInfo.setAccumCnt(1);
        else
            updateCrdpgInfo.setAccumCnt(0);

        if(tbAwardProgRuleInfo.getUsedAccumulationTxnVal() > 0)
            updateCrdpgInfo.setAwardCnt(1);
        else
            updateCrdpgInfo.setAwardCnt(0);
        
        updateCrdpgInfo.setProgId(tbAwardProgRuleInfo.getProgId());

        // serno takes the cycle start date, so it changes only when cycleProgSdate changes between
        // calls.
        updateCrdpgInfo.setSerno(dateInfoOut.getCycleProgSdate());
        
        updateCrdpgInfo.setRuleId(tbAwardProgRuleInfo.getRuleId());
        
        updateCrdpgInfo.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
        
        updateCrdpgInfo.setExpiryDate(tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate());

        updateCrdpgInfo.setInvoiceRefNo(awardInput.getLmsInvoiceNo());        
        
        updateCrdpgInfo.setAccumVal(tbAwardProgRuleInfo.getTxnVal());

        updateCrdpgInfo.setUsedAccumVal(tbAwardProgRuleInfo.getUsedAccumulationTxnVal());
        
        // The last* fields receive the same per-transaction values as accumVal and usedAccumVal.
        // No earlier total is read or added here.
        updateCrdpgInfo.setLastAccumVal(tbAwardProgRuleInfo.getTxnVal());
        
        updateCrdpgInfo.setLastUsedAccumVal(tbAwardProgRuleInfo.getUsedAccumulationTxnVal());
        
        // Date and time are copied as the input strings, with no format check.
        updateCrdpgInfo.setTxnDate(awardInput.getTransDate());
        
        updateCrdpgInfo.setTxnTime(awardInput.getTransTime());  
        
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

    public double getLastAccumVal() {
        return lastAccumVal;
    }

    public void setLastAccumVal(double lastAccumVal) {
        this.lastAccumVal = lastAccumVal;
    }

    public double getLastUsedAccumVal() {
        return lastUsedAccumVal;
    }

    public void setLastUsedAccumVal(double lastUsedAccumVal) {
        this.lastUsedAccumVal = lastUsedAccumVal;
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


    
}
