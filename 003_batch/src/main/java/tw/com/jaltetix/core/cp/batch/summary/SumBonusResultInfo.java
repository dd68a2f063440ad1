/*
 * Holds the outcome of one bonus summary run: the SumBonusInfo criteria it ran with, plus two
 * growing lists, one of TbBonusSumInfo rows and one of TbBonusSumDtlInfo rows. A caller sets the
 * criteria and then appends rows through the add methods, which skip null, so those methods never
 * put null entries in the lists. Two results are equal only when the criteria match and both lists
 * match element by element, in order.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbBonusSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbBonusSumInfo;

public class SumBonusResultInfo implements Serializable {
    /**
     * Stays null until setSumBonusInfo is called; equals, hashCode and toString all accept null
     * here, and toString prints "null".
     */
    private SumBonusInfo sumBonusInfo = null;

    /* 歸戶資料 */
    private List BonusSumInfos = new ArrayList();

    /* 累計明細資料 */
    private List BonusSumDtlInfos = new ArrayList();

    public SumBonusResultInfo() {
        super();
    }

    public SumBonusInfo getSumBonusInfo() {
        return sumBonusInfo;
    }

    public void setSumBonusInfo(SumBonusInfo sumBonusInfo) {
        this.sumBonusInfo = sumBonusInfo;
    }

    public List getBonusSumInfos() {
        return BonusSumInfos;
    }

    /**
     * Replaces the list with the caller's reference; passing null makes the next addBonusSumInfo
     * throw NullPointerException.
     */
    public void setBonusSumInfos(List bonusSumInfos) {
        BonusSumInfos = bonusSumInfos;
    }

    /**
     * A null row is dropped silently rather than stored.
     */
    public void addBonusSumInfo(TbBonusSumInfo info) {
        if (info != null) {
            BonusSumInfos.add(info);
        }
    }

    public List getBonusSumDtlInfos() {
        return BonusSumDtlInfos;
    }

    /**
     * Same rule as setBonusSumInfos: this list must stay non-null for addBonusSumDtlInfo to work.
     */
    public void setBonusSumDtlInfos(List bonusSumDtlInfos) {
        BonusSumDtlInfos = bonusSumDtlInfos;
    }

    public void addBonusSumDtlInfo(TbBonusSumDtlInfo info) {
        if (info != null) {
            BonusSumDtlInfos.add(info);
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SumBonusResultInfo that = (SumBonusResultInfo) o;

        if (BonusSumInfos != null ? !BonusSumInfos.equals(that.BonusSumInfos)
                : that.BonusSumInfos != null) {
            return false;
        }
        if (sumBonusInfo != null ? !sumBonusInfo.equals(that.sumBonusInfo)
                : that.sumBonusInfo != null) {
            return false;
        }

        if (BonusSumDtlInfos != null ? !BonusSumDtlInfos
                        .equals(that.BonusSumDtlInfos)
                : that.BonusSumDtlInfos != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = (sumBonusInfo != null ? sumBonusInfo.hashCode() : 0);
        // Folds each field into the running value as result = 31 * result + field hash, using 0
        // for a null field, so the order of the fields affects the hash.
        result = 31 * result
                + (BonusSumInfos != null ? BonusSumInfos.hashCode() : 0);
        result = 31 * result
                + (BonusSumDtlInfos != null ? BonusSumDtlInfos.hashCode() : 0);
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[SumBonusResultInfo: ");
        sb.append(new StringBuilder(" sumBonusInfo:").append(sumBonusInfo)
                .toString());
        sb.append(new StringBuilder(" BonusSumInfos:").append(BonusSumInfos)
                .toString());
        sb.append(new StringBuilder(" BonusSumDtlInfos:")
                .append(BonusSumDtlInfos).toString());
        sb.append("]");

        return sb.toString();
    }
}
