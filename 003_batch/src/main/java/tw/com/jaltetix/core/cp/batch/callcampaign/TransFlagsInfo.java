/*
 * Holds the five two-character flag strings for a transaction; each is empty until set.
 * TransFlagsBean.process fills all five with "0"/"1" pairs, the first digit for point-nature
 * bonuses and the second for coupon-nature ones. The setters do not check length or content.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

/**
 * 交易 CB 註記 info
 */
public class TransFlagsInfo {
    // Chip 點數CR CB註記 (A2)
    private String chipCrBonusFlag = "";

    // Chip 點數DB CB註記 (A2)
    private String chipDbBonusFlag = "";

    // host 點數CR CB註記 (A2)
    private String hostCrBonusFlag = "";

    // host 點數DB CB註記 (A2)
    private String hostDbBonusFlag = "";

    // 點數(金額)餘額變化註記 (A2)
    private String balUpdateGenFlag = "";

    /**
     * Set by TransFlagsBean.process from the balance digits in both the "P" and "M" cases, and to
     * "00" otherwise.
     */
    public String getBalUpdateGenFlag() {
        return balUpdateGenFlag;
    }

    public void setBalUpdateGenFlag(String balUpdateGenFlag) {
        this.balUpdateGenFlag = balUpdateGenFlag;
    }

    public String getChipCrBonusFlag() {
        return chipCrBonusFlag;
    }

    public void setChipCrBonusFlag(String chipCrBonusFlag) {
        this.chipCrBonusFlag = chipCrBonusFlag;
    }

    public String getChipDbBonusFlag() {
        return chipDbBonusFlag;
    }

    public void setChipDbBonusFlag(String chipDbBonusFlag) {
        this.chipDbBonusFlag = chipDbBonusFlag;
    }

    public String getHostCrBonusFlag() {
        return hostCrBonusFlag;
    }

    public void setHostCrBonusFlag(String hostCrBonusFlag) {
        this.hostCrBonusFlag = hostCrBonusFlag;
    }

    public String getHostDbBonusFlag() {
        return hostDbBonusFlag;
    }

    public void setHostDbBonusFlag(String hostDbBonusFlag) {
        this.hostDbBonusFlag = hostDbBonusFlag;
    }

    /**
     * Prints the flags in the order chip credit, chip debit, host credit, host debit, balance, so
     * a log line shows "00" values and still-empty flags apart.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[TransFlagsInfo: ");
        sb.append(" chipCrBonusFlag:" + chipCrBonusFlag);
        sb.append(" chipDbBonusFlag:" + chipDbBonusFlag);
        sb.append(" hostCrBonusFlag:" + hostCrBonusFlag);
        sb.append(" hostDbBonusFlag:" + hostDbBonusFlag);
        sb.append(" balUpdateGenFlag:" + balUpdateGenFlag);
        sb.append("]");

        return sb.toString();
    }

}
