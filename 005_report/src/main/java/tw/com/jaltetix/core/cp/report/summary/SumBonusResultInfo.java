/*
 * Pairs the SumBonusInfo a summary was computed for with the TbBonusSumInfo rows computed from it.
 * SumBonusUtil.getSumBonusResultInfo fills it. handleSumBonusResultInfo then inserts each row in
 * the list and stamps the source transaction rows of the same bonus in one transaction. Equality
 * and hash code both cover the input job and the row list.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbBonusSumInfo;

public class SumBonusResultInfo implements Serializable {
    
    private SumBonusInfo sumBonusInfo = null;

    /**
     * Holds TbBonusSumInfo rows in query order. setBonusSumInfos may replace it with null, after
     * which addBonusSumInfo throws NullPointerException.
     */
    private List BonusSumInfos;
    
    public SumBonusResultInfo() {
        BonusSumInfos = new ArrayList();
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
    
    public void setBonusSumInfos(List BonusSumInfos) {
        this.BonusSumInfos = BonusSumInfos;
    }
    
    /**
     * Null rows are dropped silently, so this method never puts a null into the list.
     */
    public void addBonusSumInfo(TbBonusSumInfo info) {
        if (info != null) {
        	BonusSumInfos.add(info);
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
        
        if (BonusSumInfos != null? !BonusSumInfos.equals(that.BonusSumInfos): that.BonusSumInfos != null) {
            return false;
        }
        if (sumBonusInfo != null? !sumBonusInfo.equals(that.sumBonusInfo): that.sumBonusInfo != null) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Combines the two field hashes with the 31 multiplier, a null field adding 0, over the same
     * fields equals compares, so equal objects get equal hashes.
     */
    public int hashCode() {
        int result;
        result = (sumBonusInfo != null ? sumBonusInfo.hashCode() : 0);
        result = 31 * result + (BonusSumInfos != null ? BonusSumInfos.hashCode() : 0);
        return result;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[SumBonusResultInfo: ");
        sb.append(" sumBonusInfo:" + sumBonusInfo);
        sb.append(" BonusSumInfos:" + BonusSumInfos);
        sb.append("]");
        
        return sb.toString();
    }
}
