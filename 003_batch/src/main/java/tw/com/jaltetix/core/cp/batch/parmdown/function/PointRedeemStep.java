package tw.com.jaltetix.core.cp.batch.parmdown.function;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;

/**
 * Chip deduct step. This plug-in will gather the data from TB_ACQ_DEF table to decide the result.
 */
public class PointRedeemStep extends AcquirerDefineRelatedFunction {
    /**
     * Both the issuer id and the step must be non-empty. The step is appended as stored, with no
     * formatting, unlike the limit plug-ins.
     */
    @Override
    protected String getValue(TbAcqDefInfo acquirerDefine) {
        return StringUtils.isStringsNotEmpty(acquirerDefine.getIssMemId(), acquirerDefine.getChipDeductStep()) ?
            new StringBuilder(acquirerDefine.getIssMemId()).append(acquirerDefine.getChipDeductStep()).toString() : null;
    }
}
