package tw.com.jaltetix.core.cp.batch.parmdown.function;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;

/**
 * Point redeem upper limit. This plug-in will gather the data from TB_ACQ_DEF table to decide the result.
 */
public class PointRedeemUpperLimit extends AcquirerDefineRelatedFunction {
    /**
     * The value is the issuer member id followed by the formatted chip deduct upper limit. Returns
     * null when either part is missing.
     */
    @Override
    protected String getValue(TbAcqDefInfo acquirerDefine) {
        return StringUtils.isStringsNotEmpty(acquirerDefine.getIssMemId()) && acquirerDefine.getChipDeductUpperLimit() != null ?
            new StringBuilder(acquirerDefine.getIssMemId()).append(StringUtils.double2IntString(acquirerDefine.getChipDeductUpperLimit(), 2, 10)).toString() : null;
    }
}
