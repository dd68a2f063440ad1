/*
 * Collects the outcome of a card product summary run: the SumCardProductInfo it ran with, a list
 * of TbCardProductSumInfo rows and a list of TbCardProductSumDtlInfo rows. Both lists start empty
 * and grow through the add methods, which ignore null arguments; the setters swap in a caller's
 * list by reference. equals, hashCode and toString each cover all three fields and accept null in
 * any of them.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbCardProductSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbCardProductSumInfo;

public class SumCardProductResultInfo implements Serializable {

    /**
     * Null until setSumCardProductInfo is called; no method here fills it.
     */
    private SumCardProductInfo sumCardProductInfo = null;

    /* 歸戶資料 */
    private List cardProductSumInfos = new ArrayList();

    /* 累計明細資料 */
    private List cardProductSumDtlInfos = new ArrayList();

    public SumCardProductResultInfo() {
        super();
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

    /**
     * Keeps the caller's list itself, not a copy; the list must be non-null for
     * addCardProductSumInfo to succeed.
     */
    public void setCardProductSumInfos(List cardProductSumInfos) {
        this.cardProductSumInfos = cardProductSumInfos;
    }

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
     * A null argument leaves the list unchanged.
     */
    public void addCardProductSumDtlInfo(TbCardProductSumDtlInfo info) {
        if (info != null) {
            cardProductSumDtlInfos.add(info);
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SumCardProductResultInfo that = (SumCardProductResultInfo) o;

        // The lists are compared first and the criteria last; this order only affects which
        // mismatch ends the check, not the result.
        if (cardProductSumDtlInfos != null ? !cardProductSumDtlInfos.equals(that.cardProductSumDtlInfos)
                        : that.cardProductSumDtlInfos != null) {
            return false;
        }
        if (cardProductSumInfos != null ? !cardProductSumInfos.equals(that.cardProductSumInfos)
                        : that.cardProductSumInfos != null) {
            return false;
        }
        if (sumCardProductInfo != null ? !sumCardProductInfo.equals(that.sumCardProductInfo)
                        : that.sumCardProductInfo != null) {
            return false;
        }

        return true;
    }

    /**
     * Worked example: with sumCardProductInfo null and both lists empty, result starts at 0,
     * becomes 31 * 0 + 1 = 1 because an empty list hashes to 1, then becomes 31 * 1 + 1 = 32.
     */
    public int hashCode() {
        int result;
        result = (sumCardProductInfo != null ? sumCardProductInfo.hashCode() : 0);
        result = 31 * result + (cardProductSumInfos != null ? cardProductSumInfos.hashCode() : 0);
        result = 31 * result + (cardProductSumDtlInfos != null ? cardProductSumDtlInfos.hashCode() : 0);
        return result;
    }

    public String toString() {
        // A fresh instance yields "[SumCardProductResultInfo:  sumCardProductInfo:null
        // cardProductSumInfos:[] cardProductSumDtlInfos:[]]", with each part led by its own space.
        StringBuffer sb = new StringBuffer();
        sb.append("[SumCardProductResultInfo: ");
        sb.append(new StringBuilder(" sumCardProductInfo:").append(sumCardProductInfo).toString());
        sb.append(new StringBuilder(" cardProductSumInfos:").append(cardProductSumInfos).toString());
        sb.append(new StringBuilder(" cardProductSumDtlInfos:").append(cardProductSumDtlInfos)
                        .toString());
        sb.append("]");

        return sb.toString();
    }
}
