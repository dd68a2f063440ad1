/*
 * Formats one record per redeem function detail: issuing member ID, function ID and the detail's
 * bonus quantity as an integer string.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;

public class ChipGiftRedeemFunction extends RedeemFunction {

	@Override
	protected List<String> getValue(Connection connection, TbRedeemFuncInfo funcInfo,
			List<TbRedeemFuncDtlInfo> funcDetails) throws SQLException {
		List<String> dataList = new ArrayList<String>();
		
		for (TbRedeemFuncDtlInfo info : funcDetails) {
			StringBuilder sb = new StringBuilder("");
			sb.append(funcInfo.getIssMemId());
			sb.append(funcInfo.getFuncId());
			// Converted with arguments 2 and 10, as ChipPointRedeemFunction does, so both kinds of
			// record encode quantity alike.
			sb.append(StringUtils.double2IntString(info.getBonusQty(), 2, 10));
			dataList.add(sb.toString());
		}
		
		return dataList;
	}

}
