/*
 * Merges BonusInfo records that share the same toKey() string. The first record seen for a key is
 * stored itself and becomes the running total; each later record with that key adds one to the
 * stored count and adds its quantity to the stored quantity sum. Records that are null, or whose
 * key is empty or has fewer than three colon-separated parts, are skipped.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 依 key 加總 BonusInfo
 */
public class SumBonusInfos {
    /**
     * Raw map from key string to the merged BonusInfo. A caller can replace it through the setter.
     */
    private HashMap key2BonusInfo = new HashMap();

    public void addBonusInfo(BonusInfo bonusInfo) {
        if (bonusInfo == null)
            return;
        String key = bonusInfo.toKey();

        if (key == null || "".equals(key))
            return;
        // String.split drops trailing empty parts, so "A:B" and also "A:B:" give two parts and are
        // ignored.
        if (key.split(":").length < 3)
            return;
        /* 加入 HashMap */
        BonusInfo sumBonusInfo = (BonusInfo) key2BonusInfo.get(key);

        /* 沒有相同 key */
        if (sumBonusInfo == null) {
            // A zero count becomes 1 so that each later duplicate adds 1. For example, three
            // records with the same key and a zero count end with a count of 3. A non-zero
            // starting count is kept as given.
            if (bonusInfo.getBonusIdCnt() == 0.0)
                bonusInfo.setBonusIdCnt(1);

            // The caller's own object is stored, so merging later duplicates changes that object.
            key2BonusInfo.put(key, bonusInfo);
        } else {
            /* 有相同 key */
            /* 加總 CnT */
            sumBonusInfo.setBonusIdCnt(sumBonusInfo.getBonusIdCnt() + 1);

            /* 加總Qty */
            sumBonusInfo.setBonusQtySum(sumBonusInfo.getBonusQtySum() + bonusInfo.getBonusQtySum());
        }
    }

    /**
     * @return the key2BonusInfo
     */
    public HashMap getKey2BonusInfo() {
        return key2BonusInfo;
    }

    /**
     * @param key2bonusInfo
     *            the key2BonusInfo to set
     */
    public void setKey2BonusInfo(HashMap key2bonusInfo) {
        key2BonusInfo = key2bonusInfo;
    }

    /**
     * 取得所有 BonusInfo
     * 
     * @return
     */
    public List getAllBonusInfos() {
        // Builds a new list each call from the map values, in HashMap order, which is unspecified.
        List bonusInfos = new ArrayList(key2BonusInfo.values());

        return bonusInfos;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[BonusInfos: ");
        sb.append(" key2BonusInfo:" + key2BonusInfo);
        sb.append("]");

        return sb.toString();
    }
}
