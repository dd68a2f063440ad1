/*
 * Builds coupon entries for a redeem function. For each of its details it looks up the bonus rows
 * whose BONUS_ID equals the detail's bonus id, then emits function id, bonus id and bonus name
 * joined without separators. One bonus query runs per detail.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;

/**
 * Coupon settings: function id, bonus id and bonus name of each detail.
 */
public class HostNormalCouponFunction extends RedeemFunction {
    @Override
    protected List<String> getValue(Connection connection, TbRedeemFuncInfo redeemFunction, List<TbRedeemFuncDtlInfo> details) throws Exception {
        List<String> values = new ArrayList<String>();
        for (TbRedeemFuncDtlInfo detail : details) {
            // A detail with no matching bonus row adds nothing, and several matching rows add one
            // value each, all sharing the same function id and bonus id prefix.
            for (TbBonusInfo bonus : getBonuses(connection, detail)) {
                StringBuilder sb = new StringBuilder("");
                sb.append(redeemFunction.getFuncId());
                sb.append(detail.getBonusId());
                sb.append(bonus.getBonusName());
                values.add(sb.toString());
            }
        }
        return values;
    }

    private Vector<TbBonusInfo> getBonuses(Connection connection, TbRedeemFuncDtlInfo info) throws SQLException {
        Vector<TbBonusInfo> result = new Vector<TbBonusInfo>();
        new TbBonusMgr(connection).queryMultiple(new StringBuilder("BONUS_ID='").append(escapeLiteral(info.getBonusId())).append("'").toString(), result);
        return result;
    }

    /**
     * Doubles every single quote so the id stays one SQL string literal; for example A'B becomes
     * A''B. Null is returned unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
