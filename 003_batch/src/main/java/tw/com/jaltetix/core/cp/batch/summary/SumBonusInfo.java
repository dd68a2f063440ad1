/*
 * Carries the parameters of one summary batch run: a batch date string, a bonus id and two lists
 * of codes that restrict which pcodes and transaction codes are totalled. Every field starts
 * non-null, as an empty string or an empty list, but the setters accept any value, so equals and
 * hashCode check each field for null. The list getters hand back the stored list itself, so
 * callers may fill it in place instead of calling the setter.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SumBonusInfo implements Serializable {

    /** 統計批次 所傳遞的日期 */
    private String batchDate = "";
    /** 紅利NO */
    private String bonusId = "";
    /** 指定要統計那些 pcode LIST */
    private List pcodes = new ArrayList();
    /** 指定要統計那些 transcode LIST */
    private List txncodes = new ArrayList();

    public SumBonusInfo() {
        super();
    }

    public String getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    public String getBonusId() {
        return bonusId;
    }

    public void setBonusId(String bonusId) {
        this.bonusId = bonusId;
    }

    public List getPcodes() {
        return pcodes;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here.
     */
    public void setPcodes(List pcodes) {
        this.pcodes = pcodes;
    }

    public List getTxncodes() {
        return txncodes;
    }

    public void setTxncodes(List txncodes) {
        this.txncodes = txncodes;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SumBonusInfo bonusInfo = (SumBonusInfo) o;

        if (batchDate != null ? !batchDate.equals(bonusInfo.batchDate)
                : bonusInfo.batchDate != null) {
            return false;
        }
        if (bonusId != null ? !bonusId.equals(bonusInfo.bonusId)
                : bonusInfo.bonusId != null) {
            return false;
        }
        if (pcodes != null ? !pcodes.equals(bonusInfo.pcodes)
                : bonusInfo.pcodes != null) {
            return false;
        }
        if (txncodes != null ? !txncodes.equals(bonusInfo.txncodes)
                : bonusInfo.txncodes != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = (batchDate != null ? batchDate.hashCode() : 0);
        result = (bonusId != null ? bonusId.hashCode() : 0);
        result = 31 * result + (pcodes != null ? pcodes.hashCode() : 0);
        result = 31 * result + (txncodes != null ? txncodes.hashCode() : 0);
        return result;
    }

    public String toString() {
        // For bonusId B1 and pcodes [P1] this gives "[BonusInfo:  batchDate:... bonusId:B1
        // pcodes:[P1] txncodes:[]]". Each part starts with its own space, so two spaces follow the
        // colon.
        StringBuffer sb = new StringBuffer();
        sb.append("[BonusInfo: ");
        sb.append(new StringBuilder(" batchDate:").append(batchDate).toString());
        sb.append(new StringBuilder(" bonusId:").append(bonusId).toString());
        sb.append(new StringBuilder(" pcodes:").append(pcodes).toString());
        sb.append(new StringBuilder(" txncodes:").append(txncodes).toString());
        sb.append("]");

        return sb.toString();
    }
}
