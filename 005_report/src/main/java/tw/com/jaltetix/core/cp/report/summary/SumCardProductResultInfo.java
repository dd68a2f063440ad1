/*
 * Bundles a SumCardProductInfo with two result lists, TbCardProductSumInfo rows and
 * TbCardProductSumDtlInfo rows, so they can travel together as one Serializable value. Both lists
 * start empty. The add methods append non-null items, and the setters swap in whole lists by
 * reference. Equality and hash code cover the input and both lists, so two results match only when
 * their rows match in the same order.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.summary.SumCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCardProductSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbCardProductSumInfo;

public class SumCardProductResultInfo implements Serializable {
    
    private SumCardProductInfo sumCardProductInfo = null;

    /**
     * Nothing here ties a detail row to a summary row; each list keeps its own insertion order.
     */
    private List cardProductSumInfos;
    private List cardProductSumDtlInfos;
    
    /**
     * Lists start empty, not null, so the add methods work on a fresh instance. After a setter
     * stores null in place of a list, the matching add method throws NullPointerException.
     */
    public SumCardProductResultInfo() {
        cardProductSumInfos = new ArrayList();
        cardProductSumDtlInfos = new ArrayList();
    }
    
    public SumCardProductInfo getSumCardProductInfo() {
        return sumCardProductInfo;
    }
    
    public void setSumCardProductInfo(SumCardProductInfo sumCardProductInfo) {
        this.sumCardProductInfo = sumCardProductInfo;
    }
    
    public List getCardProductSumInfos() {
        return cardProductSumInfos;
    }
    
    public void setCardProductSumInfos(List cardProductSumInfos) {
        this.cardProductSumInfos = cardProductSumInfos;
    }
    
    /**
     * A null argument is ignored rather than stored.
     */
    public void addCardProductSumInfo(TbCardProductSumInfo info) {
        if (info != null) {
            cardProductSumInfos.add(info);
        }
    }
    
    public List getCardProductSumDtlInfos() {
        return cardProductSumDtlInfos;
    }
    
    public void setCardProductSumDtlInfos(List cardProductSumDtlInfos) {
        this.cardProductSumDtlInfos = cardProductSumDtlInfos;
    }
    
    /**
     * Same null rule as addCardProductSumInfo, applied to the detail list.
     */
    public void addCardProductSumDtlInfo(TbCardProductSumDtlInfo info) {
        if (info != null) {
            cardProductSumDtlInfos.add(info);
        }
    }
    
    /**
     * Compares the detail list, then the summary list, then the input, with null equal only to
     * null. Lists match element by element in order, which relies on the row classes' own equals.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        SumCardProductResultInfo that = (SumCardProductResultInfo) o;
        
        if (cardProductSumDtlInfos != null? !cardProductSumDtlInfos.equals(that.cardProductSumDtlInfos): that.cardProductSumDtlInfos != null) {
            return false;
        }
        if (cardProductSumInfos != null? !cardProductSumInfos.equals(that.cardProductSumInfos): that.cardProductSumInfos != null) {
            return false;
        }
        if (sumCardProductInfo != null? !sumCardProductInfo.equals(that.sumCardProductInfo): that.sumCardProductInfo != null) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Folds the three field hashes as ((input * 31) + summary list) * 31 + detail list, with a
     * null field counting 0, so equal objects get equal hashes.
     */
    public int hashCode() {
        int result;
        result = (sumCardProductInfo != null ? sumCardProductInfo.hashCode() : 0);
        result = 31 * result + (cardProductSumInfos != null ? cardProductSumInfos.hashCode() : 0);
        result = 31 * result + (cardProductSumDtlInfos != null ? cardProductSumDtlInfos.hashCode() : 0);
        return result;
    }
    
    /**
     * The output nests the input's toString and each list's toString, so it grows with the number
     * of rows.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[SumCardProductResultInfo: ");
        sb.append(" sumCardProductInfo:" + sumCardProductInfo);
        sb.append(" cardProductSumInfos:" + cardProductSumInfos);
        sb.append(" cardProductSumDtlInfos:" + cardProductSumDtlInfos);
        sb.append("]");
        
        return sb.toString();
    }
}
