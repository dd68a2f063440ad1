package tw.com.jaltetix.core.cp.batch.summary;

import java.io.Serializable;

/**
 * Input for one merchant's award / redeem summary: the batch date and the merchant.
 */
public class SumPbnldInfo implements Serializable {

    /** 統計批次 所傳遞的日期 */
    private String batchDate = "";
    /** 特店代號 */
    private String merchId = "";

    public String getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }
}
