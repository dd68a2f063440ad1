/*
 * Holds one rule's configured limits and parameters together with the results of evaluating that
 * rule against a transaction. Configuration fields are filled from outside. The result fields
 * start at zero or false, so an instance that was never evaluated reports no accumulation, no
 * multiple and no award. UpdateCrdpgInfo.initialUpdateCrdpgInfo reads txnVal,
 * usedAccumulationTxnVal, progId, ruleId and two of the tbAwardCrdpg fields to build its record.
 * Those fields must therefore be set before that call.
 */
package tw.com.jaltetix.core.campaign;

/**
 *     1.保存TB_AWARD_PROG_RULE詳細規則的設定內容
 *     2.保存TB_AWARD_PROG_RULE詳細規則運算完後的運算結果
 *
 */
public class TbAwardProgRuleInfo {

    private String progId;//PROG_ID	VARCHAR2(10)	NOT NULL
    
    private String ruleId;//RULE_ID	CHAR(3)	NOT NULL
    
    /**
     * A NUMBER(13,0) column fits exactly in a double. Doubles hold every whole number up to 2^53
     * (about 9.0e15) exactly, and 13 digits reach only 9,999,999,999,999.
     */
    private double minCalUnitVal;//MIN_CAL_UNIT_VAL	NUMBER(13,0)	NULL
    
    private double maxCalUnitVal; //MAX_CAL_UNIT_VAL	NUMBER(13,0)	NULL
    
    /**
     * NUMBER(10,0) values are likewise exact as a double.
     */
    private double maxAmount;//MAX_AMOUNT	NUMBER(10,0)	NULL
    
    private String calUnit;//CAL_UNIT	CHAR(2)	NOT NULL
    
    private String amountCntSingle;
    
    /**
     * No initializer, so this reads 0.0 until the setter runs; the same holds for multipleBasis
     * and maxMultiple.
     */
    private double minAllowCntVal;
    
    /**
     * Kept as a String while multipleBasis is a double and maxMultiple an int, so any arithmetic
     * with it needs parsing first.
     */
    private String fixMultiplePercent;
    
    private double multipleBasis;
    
    private int maxMultiple;
    
    /**
     * Stored as a String, so priorities compared as strings order lexically. "10" sorts before
     * "2".
     */
    private String priority;
    
    private String productRange;
    
    private String bonusCarryFlag;
    
    private double txnVal = 0;//於TB_AWARD_PROG_RULE中經過累計相關設定後所計算的累計值
    
    private double accumulationTxnVal = 0;//每筆交易累計經過單筆和累計值最大上下限之後的累計消費值    
    
    private double usedAccumulationTxnVal = 0;//每筆交易累計經過單筆和累計值最大上下限然後再經過m*N之後符合贈品條件的累計消費值
    
    private boolean awardFlag = false; //此筆TB_AWARD_PROG_RULE是否符合送贈品之條件
    
    private int awardMultiple = 0; //依據MULTIPLE_BASIS、累計值以及FIX_MULTIPLE_PERCENT等條件來決定此筆TB_AWARD_PROG_RULE是m*N的倍數，MULTIPLE_BASIS為m，FIX_MULTIPLE_PERCENT為N
    
    private boolean productionMatchFlag = false;
    
    
    /**
     * Read by UpdateCrdpgInfo.initialUpdateCrdpgInfo and copied into its progForWhoId;
     * tbAwardCrdpgExpiryDate is copied into its expiryDate.
     */
    private String tbAwardCrdpgProgForWhoId;
    
    private String tbAwardCrdpgProgForWho;
    
    private String tbAwardCrdpgExpiryDate;

    /**
     * UpdateCrdpgInfo counts this value only when it is strictly above zero. It also copies the
     * value unchanged into both accumVal and lastAccumVal.
     */
    public double getTxnVal()
    {
        return txnVal;
    }

    /**
     * The parameter is called accumulationVal but writes txnVal, not accumulationTxnVal.
     */
    public void setTxnVal(double accumulationVal)
    {
        this.txnVal = accumulationVal;
    }

    /**
     * A boolean getter with the get prefix is still accepted by JavaBeans introspection, which
     * exposes it as awardFlag; the same holds for productionMatchFlag.
     */
    public boolean getAwardFlag() {
        return awardFlag;
    }

    public void setAwardFlag(boolean awardFlag) {
        this.awardFlag = awardFlag;
    }

    public int getAwardMultiple() {
        return awardMultiple;
    }

    public void setAwardMultiple(int awardMultiple) {
        this.awardMultiple = awardMultiple;
    }

    public boolean getProductionMatchFlag() {
        return productionMatchFlag;
    }

    public void setProductionMatchFlag(boolean productionMatchFlag) {
        this.productionMatchFlag = productionMatchFlag;
    }

    public double getAccumulationTxnVal()
    {
        return accumulationTxnVal;
    }

    /**
     * The parameter is called thisTxnCalculationVal but writes accumulationTxnVal.
     */
    public void setAccumulationTxnVal(double thisTxnCalculationVal)
    {
        this.accumulationTxnVal = thisTxnCalculationVal;
    }

    /**
     * UpdateCrdpgInfo sets awardCnt to 1 only when this is above zero. It copies the value into
     * usedAccumVal and lastUsedAccumVal.
     */
    public double getUsedAccumulationTxnVal()
    {
        return usedAccumulationTxnVal;
    }

    public void setUsedAccumulationTxnVal(double usedAccumulationVal)
    {
        this.usedAccumulationTxnVal = usedAccumulationVal;
    }

    public String getAmountCntSingle() {
        return amountCntSingle;
    }

    public void setAmountCntSingle(String amountCntSingle) {
        this.amountCntSingle = amountCntSingle;
    }

    public String getBonusCarryFlag() {
        return bonusCarryFlag;
    }

    public void setBonusCarryFlag(String bonusCarryFlag) {
        this.bonusCarryFlag = bonusCarryFlag;
    }

    public String getCalUnit() {
        return calUnit;
    }

    public void setCalUnit(String calUnit) {
        this.calUnit = calUnit;
    }

    public String getFixMultiplePercent() {
        return fixMultiplePercent;
    }

    public void setFixMultiplePercent(String fixMultiplePercent) {
        this.fixMultiplePercent = fixMultiplePercent;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public double getMaxCalUnitVal() {
        return maxCalUnitVal;
    }

    public void setMaxCalUnitVal(double maxCalUnitVal) {
        this.maxCalUnitVal = maxCalUnitVal;
    }

    public int getMaxMultiple() {
        return maxMultiple;
    }

    public void setMaxMultiple(int maxMultiple) {
        this.maxMultiple = maxMultiple;
    }

    public double getMinAllowCntVal() {
        return minAllowCntVal;
    }

    public void setMinAllowCntVal(double minAllowCntVal) {
        this.minAllowCntVal = minAllowCntVal;
    }

    public double getMinCalUnitVal() {
        return minCalUnitVal;
    }

    public void setMinCalUnitVal(double minCalUnitVal) {
        this.minCalUnitVal = minCalUnitVal;
    }

    public double getMultipleBasis() {
        return multipleBasis;
    }

    public void setMultipleBasis(double multipleBasis) {
        this.multipleBasis = multipleBasis;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getProductRange() {
        return productRange;
    }

    public void setProductRange(String productRange) {
        this.productRange = productRange;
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

    public String getTbAwardCrdpgExpiryDate() {
        return tbAwardCrdpgExpiryDate;
    }

    public void setTbAwardCrdpgExpiryDate(String tbAwardCrdpgExpiryDate) {
        this.tbAwardCrdpgExpiryDate = tbAwardCrdpgExpiryDate;
    }

    public String getTbAwardCrdpgProgForWhoId() {
        return tbAwardCrdpgProgForWhoId;
    }

    public void setTbAwardCrdpgProgForWhoId(String tbAwardCrdpgProgForWhoId) {
        this.tbAwardCrdpgProgForWhoId = tbAwardCrdpgProgForWhoId;
    }

    public String getTbAwardCrdpgProgForWho() {
        return tbAwardCrdpgProgForWho;
    }

    public void setTbAwardCrdpgProgForWho(String tbAwardCrdpgProgForWho) {
        this.tbAwardCrdpgProgForWho = tbAwardCrdpgProgForWho;
    }

}
