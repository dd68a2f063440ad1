/*
 * Looks up the acquirer parameter row for the terminal's member id and emits its force online day
 * as a single formatted value.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbAcqParInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbAcqParMgr;

/**
 * The acquirer's force online day setting, as a 4-digit value.
 */
public class ForceOnlineDay implements ParameterFunction {
    @Override
    public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo define, TbTermInfo terminal) throws Exception {
        List<String> values = new ArrayList<String>();
        // querySingle is keyed by the terminal's member id. When no row comes back the list stays
        // empty, so the parameter yields no value at all rather than a default.
        TbAcqParInfo acquirerParameter = new TbAcqParMgr(connection).querySingle(terminal.getMemId());
        if (acquirerParameter != null) {
            values.add(StringUtils.int2String(acquirerParameter.getForceOnlineDay(), 4));
        }
        return values;
    }
}
