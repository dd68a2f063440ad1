/*
 * Carries the dates, identifiers and start, end and valid-end results used by one award
 * calculation, as a plain mutable bean with no logic of its own. Each field is written only by its
 * paired setter and read by its getter. These store and return the value unchanged, with no
 * format, range or null checks. A caller must therefore fill every field a later step reads before
 * that step runs. Apart from the boolean flag, which starts false, each field starts null until
 * set.
 */
package tw.com.jaltetix.core.campaign;

/**
 *     1.保存每個詳細規則（TB_AWARD_PROG_RULE）運算之篩選功能運算後的結果
 *     2.TB_AWARD_PROG主檔中之C值(TB_AWARD_PROG_SDATE_DEFINE，TB_AWARD_PROG_EDATE_DEFINE)計算結果
 *     3.需要暫存之TB_AWARD_PROG_SDATE_DEFINE，TB_AWARD_PROG_EDATE_DEFINE，TB_AWARD_PROG_VALID_EDATE，SPU程式流程會用到之部份參數 。
 *
 */
public class SdateEdateInfo {

    /**
     * The three define codes sit beside the computed sDate, eDate and validEDate, but nothing here
     * ties a code to its date. Keeping each pair consistent is left to whoever sets them.
     */
    private String sDateDefine;//VARCHAR2(2)  DEFAULT N	
    
    private String eDateDefine;//VARCHAR2(2)	DEFAULT N
    
    private String validEDateDefine;//VARCHAR2(2)	DEFAULT N正常逾期日有效，累計逾期日在活動期間有效			
    
    private String txnDate;	//TXN_DATE	CHAR(8)	NOT NULL//可用於判斷生日是否當月所需

    private String birthday;//	BIRTHDAY	CHAR(8)	NULL
    
    private String creditApprovalDate;//	CREDIT_APPROVAL_DATE	CHAR(8)	NULL
    
    private String activeDate;//	ACTIVE_DATE	CHAR(8)	NULL
    
    /**
     * Stored as a String, so any numeric comparison needs parsing first. Compared as strings, "10"
     * sorts before "9".
     */
    private String cycleMonth;			//依據CALUNIT參數計算後的編號
    private String callBy;

    //計算後之結果
    private String balanceType;
    private String cycleDay;//CYCLE_DAY	CHAR(2)
   
    
    private String procType;//用於判斷此筆交易不需要做篩選動作，只需要做計算最近有效的活動
    
    private String custId;	//CUST_ID	CHAR(8)	NULL	DEFAULT N
    
    private String regionId;
    
    private String cardNo;	//CARDNO	CHAR(19)	NULL	DEFAULT N

    private String expiryDate;	//EXPIRY_DATE	CHAR(8)	NULL
    
    private String bonusId;
    
    private String sDate;	//PROG_S_DATE	CHAR(8)	NULL
    
    private String eDate;	// PROG_E_DATE	CHAR(8)	NULL	NULL
    
    private String validEDate;
    
    /**
     * errMsg and rcode start null and nothing in this class sets them, so null only means no step
     * has written them yet.
     */
    private String errMsg;
    
    private String rcode;
    
    /**
     * Setting false here matches the Java default for a boolean field. Its getter uses the is
     * prefix, so bean tools see the property as tbPeculiarBaseSdateExist.
     */
    private boolean tbPeculiarBaseSdateExist = false;

    public String getCreditApprovalDate() {
        return creditApprovalDate;
    }

    public void setCreditApprovalDate(String creditApprovalDate) {
        this.creditApprovalDate = creditApprovalDate;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }
    
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * JavaBeans introspection leaves a name unchanged when its first two letters are capitals.
     * Reflection-based mappers therefore see this property as EDate, not eDate, and likewise
     * SDate, EDateDefine and SDateDefine.
     */
    public String getEDate() {
        return eDate;
    }

    /**
     * The parameter is called date but writes the eDate field; setSDate does the same for sDate.
     */
    public void setEDate(String date) {
        eDate = date;
    }

    public String getEDateDefine() {
        return eDateDefine;
    }

    public void setEDateDefine(String dateDefine) {
        eDateDefine = dateDefine;
    }

    public String getSDate() {
        return sDate;
    }

    public void setSDate(String date) {
        sDate = date;
    }

    public String getSDateDefine() {
        return sDateDefine;
    }

    public void setSDateDefine(String dateDefine) {
        sDateDefine = dateDefine;
    }

    public String getTxnDate() {
        return txnDate;
    }

    public void setTxnDate(String txnDate) {
        this.txnDate = txnDate;
    }
	public String getCycleMonth() {
		return cycleMonth;
	}
	public void setCycleMonth(String cycleMonth) {
		this.cycleMonth = cycleMonth;
	}

    public String getBonusId() {
        return bonusId;
    }

    public void setBonusId(String bonusId) {
        this.bonusId = bonusId;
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

    public boolean isTbPeculiarBaseSdateExist() {
        return tbPeculiarBaseSdateExist;
    }

    public void setTbPeculiarBaseSdateExist(boolean tbPeculiarBaseSdateExist) {
        this.tbPeculiarBaseSdateExist = tbPeculiarBaseSdateExist;
    }

    public String getCycleDay() {
        return cycleDay;
    }

    public void setCycleDay(String cycleDay) {
        this.cycleDay = cycleDay;
    }

    public String getProcType() {
        return procType;
    }

    public void setProcType(String procType) {
        this.procType = procType;
    }

    /**
     * Here the second letter is lower case, so introspection decapitalises the name to validEDate,
     * unlike EDate and SDate.
     */
    public String getValidEDate() {
        return validEDate;
    }

    public void setValidEDate(String validEDate) {
        this.validEDate = validEDate;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getValidEDateDefine() {
        return validEDateDefine;
    }

    public void setValidEDateDefine(String validEDateDefine) {
        this.validEDateDefine = validEDateDefine;
    }

    public String getCallBy() {
        return callBy;
    }

    public void setCallBy(String callBy) {
        this.callBy = callBy;
    }

    public String getBalanceType() 
    {
        return balanceType;
    }

    public void setBalanceType(String balanceType) 
    {
        this.balanceType = balanceType;
    }

    public String getActiveDate()
    {
        return activeDate;
    }

    public void setActiveDate(String activeDate)
    {
        this.activeDate = activeDate;
    }

}
