/*
 * Turns each redeem function detail into one string: the function id followed by the detail's
 * bonus quantity formatted by double2IntString. A function therefore yields as many values as it
 * has details.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;

/**
 * Host gift redeem settings: function id followed by the bonus quantity of each detail.
 */
public class HostGiftRedeemFunction extends RedeemFunction {
    @Override
    protected List<String> getValue(Connection connection, TbRedeemFuncInfo function, List<TbRedeemFuncDtlInfo> details) throws SQLException {
        List<String> values = new ArrayList<String>();
        for (TbRedeemFuncDtlInfo detail : details) {
            // The function id is repeated at the start of every value, and an empty detail list
            // gives an empty result.
            StringBuilder sb = new StringBuilder("");
            sb.append(function.getFuncId());
            sb.append(StringUtils.double2IntString(detail.getBonusQty(), 2, 10));
            values.add(sb.toString());
        }
        return values;
    }
}
