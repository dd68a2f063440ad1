package tw.com.jaltetix.core.cp.batch.parmdown.function;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;

/**
 * Gift points redeem upper limit. This plug-in will gather the data from TB_ACQ_DEF table to decide the result.
 */
public class GiftRedeemUpperLimit extends AcquirerDefineRelatedFunction {
    /**
     * The value is the issuer member id followed by the formatted redeem upper limit. Returns null
     * when the issuer id is empty or no limit is set.
     */
    @Override
    protected String getValue(TbAcqDefInfo acquirerDefine) {
        return StringUtils.isStringsNotEmpty(acquirerDefine.getIssMemId()) && acquirerDefine.getRedeemUpper() != null ?
            new StringBuilder(acquirerDefine.getIssMemId()).append(StringUtils.double2IntString(acquirerDefine.getRedeemUpper(), 2, 10)).toString() : null;
    }
}
