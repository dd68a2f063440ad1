/*
 * Lists the off-us messages of the terminal's acquirer member whose validity range covers the
 * batch date, optionally narrowed by the parameter definition's filter rule. Messages with empty
 * text are dropped.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbOffusMsgInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbOffusMsgMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Off-us messages of the terminal's acquirer that are valid on the batch date.
 */
public class OffusMessage implements ParameterFunction {
    @Override
    public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo define, TbTermInfo terminal) throws Exception {
        List<String> values = new ArrayList<String>();
        // Values keep the order the query returns, and rows with empty message text are skipped
        // instead of being sent as blanks.
        for (TbOffusMsgInfo info : getOffusMessageList(connection, batchDate, define, terminal)) {
            if (StringUtils.isStringsNotEmpty(info.getOffusMessage())) {
                values.add(info.getOffusMessage());
            }
        }
        return values;
    }

    private List<TbOffusMsgInfo> getOffusMessageList(Connection connection, String batchDate, TbTermParDefInfo define, TbTermInfo terminal) throws SQLException {
        Vector<TbOffusMsgInfo> result = new Vector<TbOffusMsgInfo>();
        // Both branches use the same where clause: ACQ_MEM_ID equals the terminal's member id, and
        // the batch date lies between VALID_SDATE and VALID_EDATE with both bounds inclusive. The
        // comparison uses the batch date string as given. The filter rule is handed to
        // queryMultiple as a third argument only when it is set.
        if (StringUtil.isEmpty(define.getFilterRule())) {
            new TbOffusMsgMgr(connection).queryMultiple(new StringBuilder("ACQ_MEM_ID='").append(escapeLiteral(terminal.getMemId())).append("' and '").append(escapeLiteral(batchDate)).append("' between VALID_SDATE and VALID_EDATE").toString(), result);
        } else {
            new TbOffusMsgMgr(connection).queryMultiple(new StringBuilder("ACQ_MEM_ID='").append(escapeLiteral(terminal.getMemId())).append("' and '").append(escapeLiteral(batchDate)).append("' between VALID_SDATE and VALID_EDATE").toString(), result, define.getFilterRule());
        }
        return result;
    }

    /**
     * Doubles single quotes so that a quote in the member id or batch date stays inside its SQL
     * string literal. Null passes through unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
