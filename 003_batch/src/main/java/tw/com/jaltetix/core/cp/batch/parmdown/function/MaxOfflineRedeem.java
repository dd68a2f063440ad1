/*
 * Emits the issuer member id followed by the acquirer definition's maximum offline redeem amount,
 * formatted by double2IntString.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;

/**
 * Single offline redeem account upper limit.
 */
public class MaxOfflineRedeem extends AcquirerDefineRelatedFunction {
    @Override
    protected String getValue(TbAcqDefInfo acquirerDefine) {
        // Gives null when the issuer id is empty or the amount is null.
        return StringUtils.isStringsNotEmpty(acquirerDefine.getIssMemId()) && acquirerDefine.getMaxOfflineRedeem() != null ?
            new StringBuilder(acquirerDefine.getIssMemId()).append(StringUtils.double2IntString(acquirerDefine.getMaxOfflineRedeem(), 2, 10)).toString() : null;
    }
}
