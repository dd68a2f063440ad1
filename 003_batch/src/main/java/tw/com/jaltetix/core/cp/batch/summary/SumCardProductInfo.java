package tw.com.jaltetix.core.cp.batch.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Input for one card product summary: the batch date, the issuer, the card product and the pcodes
 * that are summed.
 */
public class SumCardProductInfo implements Serializable {

    /** 統計批次 所傳遞的日期 */
    private String batchDate = "";
    /** 發卡會員 */
    private String issmemId = "";
    /** 卡片產品 */
    private String cardProduct = "";
    /** 指定要統計那些 pcode LIST */
    private List pcodes = new ArrayList();

    public String getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    public String getIssmemId() {
        return issmemId;
    }

    public void setIssmemId(String issmemId) {
        this.issmemId = issmemId;
    }

    public String getCardProduct() {
        return cardProduct;
    }

    public void setCardProduct(String cardProduct) {
        this.cardProduct = cardProduct;
    }

    public List getPcodes() {
        return pcodes;
    }

    public void setPcodes(List pcodes) {
        this.pcodes = pcodes;
    }
}
