/*
 * Lists, in a single query, the bonus id of every redeem function detail whose redeem function
 * belongs to the terminal's acquirer on the batch date.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemFuncDtlMgr;

public class RedeemFunctionBonusSource implements BonusSource {
	@Override
	public List<String> getBonusIds(Connection connection, String batchDate, TbTermInfo terminal)
			throws Exception {
		List<String> bonusList = new ArrayList<String>();
		for (TbRedeemFuncDtlInfo redeemFunction : getRedeemFunctionDetails(connection, batchDate, terminal)) {
			// Duplicates are kept, and the order follows the query result.
			bonusList.add(redeemFunction.getBonusId());
		}
		return bonusList;
	}

	private List<TbRedeemFuncDtlInfo> getRedeemFunctionDetails(Connection connection, String batchDate,
			TbTermInfo terminal) throws SQLException {
		Vector<TbRedeemFuncDtlInfo> result = new Vector<TbRedeemFuncDtlInfo>();
		// The tuple IN subquery matches details to TB_REDEEM_FUNC rows on issuer, acquirer, P code
		// and function id, the same four columns RedeemFunction matches per function. It keeps
		// only rows with STATUS '1' whose validity range includes the batch date, with both bounds
		// inclusive.
		new TbRedeemFuncDtlMgr(connection).queryMultiple(new StringBuilder(
				"(ISS_MEM_ID, ACQ_MEM_ID, P_CODE, FUNC_ID) IN (SELECT ISS_MEM_ID, ACQ_MEM_ID, P_CODE, FUNC_ID" +
				" FROM TB_REDEEM_FUNC WHERE ACQ_MEM_ID='").append(escapeLiteral(terminal.getMemId())).append("'" +
				" AND STATUS='1' AND '").append(escapeLiteral(batchDate)).append("' BETWEEN VALID_SDATE AND VALID_EDATE)").toString(), result);
		return result;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
