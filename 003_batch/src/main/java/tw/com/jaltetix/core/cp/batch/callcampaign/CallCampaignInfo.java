/*
 * Serializable carrier for the batch-level data that goes with one campaign call: batch number,
 * currency and amount, input file name and its timestamps, gift flag, code and description text,
 * and the source and online markers, plus a nested CampaignInfo. Every member is a plain getter or
 * setter with no validation, so a setter can replace an empty-string default with null. toString
 * joins all fields into one line for logging.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.io.Serializable;

import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;

/**
 * Campaign 資訊(中文)
 */
public class CallCampaignInfo implements Serializable {
    /** Batch No. (6) */
    protected String batchNo = "";

    /** 金額的幣別 (3) */
    protected String localCurrency = "";

    /** 金額 */
    protected double localAmt = 0;

    /** 客戶提供的原始業務資料檔名 */
    protected String infileName = "";

    /** 發動 Batch 的時間(ex. 20021020143808) (14) */
    protected String batchDate = "";

    /** 客戶提供的原始業務資料檔名中的時間(ex. 20021020143808) (14) */
    protected String infileNameDate = "";

    /** 80:送贈品 (A1)(true:代表為贈品，false:非贈品) */
    protected boolean giftFlag = false;

    /** 原列印代碼 (004) */
    protected String tcCode = "";

    /** 字尾碼說明 (120) */
    protected String txnDesc = "";

    /** 扣點來源別–(1): B(batch) (A1) */
    protected String transTxnSrc = "B";

    /** 線上呼叫註記 (A1) 'O':表示是 CP 內運作 'B':表示不能呼叫 on line 作業 */
    protected String onlineFlag = "O";
    /**
     * Starts null and has no other default. Because the class is Serializable and this field is
     * not transient, writing an instance with a non-null value only succeeds if that CampaignInfo
     * is itself serializable.
     */
    protected CampaignInfo campaignInfo = null;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }

    /**
     * Held as a double, so toString prints it in Java's double form; for example, an amount of 100
     * appears as "100.0".
     */
    public double getLocalAmt() {
        return localAmt;
    }

    public void setLocalAmt(double localAmt) {
        this.localAmt = localAmt;
    }

    public String getInfileName() {
        return infileName;
    }

    public void setInfileName(String infileName) {
        this.infileName = infileName;
    }

    public String getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    public String getInfileNameDate() {
        return infileNameDate;
    }

    public void setInfileNameDate(String infileNameDate) {
        this.infileNameDate = infileNameDate;
    }

    public boolean isGiftFlag() {
        return giftFlag;
    }

    public void setGiftFlag(boolean giftFlag) {
        this.giftFlag = giftFlag;
    }

    public String getTcCode() {
        return tcCode;
    }

    public void setTcCode(String tcCode) {
        this.tcCode = tcCode;
    }

    public String getTxnDesc() {
        return txnDesc;
    }

    public void setTxnDesc(String txnDesc) {
        this.txnDesc = txnDesc;
    }

    public String getTransTxnSrc() {
        return transTxnSrc;
    }

    public void setTransTxnSrc(String transTxnSrc) {
        this.transTxnSrc = transTxnSrc;
    }

    public String getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(String onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public void setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
    }

    /**
     * campaignInfo is printed first and the other fields follow in declaration order. String
     * concatenation turns any null field into the text "null" rather than throwing, so this is
     * usable on a partly filled object.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[CallCampaignInfo: ");
        sb.append(" campaignInfo:" + campaignInfo);
        sb.append(" batchNo:" + batchNo);
        sb.append(" localCurrency:" + localCurrency);
        sb.append(" localAmt:" + localAmt);
        sb.append(" infileName:" + infileName);
        sb.append(" batchDate:" + batchDate);
        sb.append(" infileNameDate:" + infileNameDate);
        sb.append(" giftFlag:" + giftFlag);
        sb.append(" tcCode:" + tcCode);
        sb.append(" txnDesc:" + txnDesc);
        sb.append(" transTxnSrc:" + transTxnSrc);
        sb.append(" onlineFlag:" + onlineFlag);
        sb.append("]");

        return sb.toString();
    }
}
