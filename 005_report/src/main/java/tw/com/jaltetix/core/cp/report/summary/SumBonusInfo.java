/*
 * Carries the inputs of one bonus summary job: a batch date, one bonus id, and the pcode and
 * txncode lists that limit which transaction detail rows are summed.
 * SumBonusUtil.makeSumBonusInfos builds one per bonus id. SumBonusUtil passes it to the summary
 * query, the opening-balance lookup and the update that stamps detail rows. Value equality covers
 * all four fields.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SumBonusInfo implements Serializable {
    private String batchDate;
    
    private String bonusId;
    
    /**
     * Lists are held by reference, and makeSumBonusInfos hands the same two list objects to every
     * instance it builds, so changing one instance's list changes them all.
     */
    private List pcodes;
    private List txncodes;
    
    /**
     * Fields start as empty strings and empty lists, not null. An empty pcode list later renders
     * as IN (null), which matches no rows.
     */
    public SumBonusInfo() {
        batchDate = "";
        bonusId = "";
    	pcodes = new ArrayList();
    	txncodes = new ArrayList();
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
    
    public void setPcodes(List pcodes) {
        this.pcodes = pcodes;
    }
    
    public List getTxncodes() {
        return txncodes;
    }
    
    public void setTxncodes(List txncodes) {
        this.txncodes = txncodes;
    }
    
    /**
     * Two instances are equal when batch date, bonus id and both lists match, with null equal only
     * to null. Lists compare element by element in order.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        SumBonusInfo bonusInfo = (SumBonusInfo) o;
        
        if (batchDate != null ? !batchDate.equals(bonusInfo.batchDate) : bonusInfo.batchDate != null) {
            return false;
        }
        if (bonusId != null ? !bonusId.equals(bonusInfo.bonusId) : bonusInfo.bonusId != null) {
            return false;
        }
        if (pcodes != null ? !pcodes.equals(bonusInfo.pcodes) : bonusInfo.pcodes != null) {
            return false;
        }
        if (txncodes != null ? !txncodes.equals(bonusInfo.txncodes) : bonusInfo.txncodes != null) {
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
    
    /**
     * Lists print through their own toString, so two pcodes A and B appear as pcodes:[A, B].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[BonusInfo: ");
        sb.append(" batchDate:" + batchDate);
        sb.append(" bonusId:" + bonusId);
        sb.append(" pcodes:" + pcodes);
        sb.append(" txncodes:" + txncodes);
        sb.append("]");
        
        return sb.toString();
    }
}
