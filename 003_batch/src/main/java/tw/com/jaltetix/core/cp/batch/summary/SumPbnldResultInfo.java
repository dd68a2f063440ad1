/*
 * Carries one merchant's result from SumPbnldUtil.getSumPbnldResultInfo to
 * handleSumPbnldResultInfo, as SumPbnldHandler chains them. It holds the input plus four lists,
 * one per source kind. The lists start empty, so a getter returns a usable list before any setter
 * is called. The setters replace the list reference rather than adding to it.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of one merchant's summary: the input and the TbPbnldSumInfo rows of the award, award
 * negative, redeem and redeem negative sums.
 */
public class SumPbnldResultInfo implements Serializable {

    /**
     * Stays null until setSumPbnldInfo is called.
     */
    private SumPbnldInfo sumPbnldInfo = null;

    /**
     * Raw List, so the element type is not checked when items are added.
     */
    private List pbnldAwardSumInfos = new ArrayList();

    private List pbnldAwardNegSumInfos = new ArrayList();

    private List pbnldRedeemSumInfos = new ArrayList();

    private List pbnldRedeemNegSumInfos = new ArrayList();

    public SumPbnldInfo getSumPbnldInfo() {
        return sumPbnldInfo;
    }

    /**
     * Keeps the reference that was passed in.
     */
    public void setSumPbnldInfo(SumPbnldInfo sumPbnldInfo) {
        this.sumPbnldInfo = sumPbnldInfo;
    }

    public List getPbnldAwardSumInfos() {
        return pbnldAwardSumInfos;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this getter.
     */
    public void setPbnldAwardSumInfos(List pbnldAwardSumInfos) {
        this.pbnldAwardSumInfos = pbnldAwardSumInfos;
    }

    public List getPbnldAwardNegSumInfos() {
        return pbnldAwardNegSumInfos;
    }

    public void setPbnldAwardNegSumInfos(List pbnldAwardNegSumInfos) {
        this.pbnldAwardNegSumInfos = pbnldAwardNegSumInfos;
    }

    public List getPbnldRedeemSumInfos() {
        return pbnldRedeemSumInfos;
    }

    public void setPbnldRedeemSumInfos(List pbnldRedeemSumInfos) {
        this.pbnldRedeemSumInfos = pbnldRedeemSumInfos;
    }

    public List getPbnldRedeemNegSumInfos() {
        return pbnldRedeemNegSumInfos;
    }

    public void setPbnldRedeemNegSumInfos(List pbnldRedeemNegSumInfos) {
        this.pbnldRedeemNegSumInfos = pbnldRedeemNegSumInfos;
    }
}
