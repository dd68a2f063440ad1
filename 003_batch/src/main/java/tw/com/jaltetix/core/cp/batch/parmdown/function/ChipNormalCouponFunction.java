/*
 * For each redeem function detail, looks up the bonus rows with the detail's bonus ID. It emits
 * one record per row: issuing member ID, function ID, bonus ID and bonus name joined with no
 * separator.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;

public class ChipNormalCouponFunction extends RedeemFunction {

	@Override
	protected List<String> getValue(Connection connection, TbRedeemFuncInfo funcInfo,
			List<TbRedeemFuncDtlInfo> funcDetails) throws SQLException, UnsupportedEncodingException {
		List<String> dataList = new ArrayList<String>();
		
		for (TbRedeemFuncDtlInfo detail : funcDetails) {
			// A bonus ID with no bonus row yields no record for that detail, so the list can be
			// empty.
			List<TbBonusInfo> coupons = getBonuses(connection, detail);
			
			for (TbBonusInfo coupon : coupons) {
				StringBuilder sb = new StringBuilder("");
				sb.append(funcInfo.getIssMemId());
				sb.append(funcInfo.getFuncId());
				// Taken from the detail, which equals the coupon's ID because the query matched on
				// it.
				sb.append(detail.getBonusId());
				sb.append(coupon.getBonusName());
				dataList.add(sb.toString());
			}
		}
		
		return dataList;
	}
	
	/**
	 * Uses queryMultiple rather than querySingle, so each returned row produces its own record.
	 */
	private Vector<TbBonusInfo> getBonuses(Connection connection, TbRedeemFuncDtlInfo detail) throws SQLException {
		Vector<TbBonusInfo> result = new Vector<TbBonusInfo>();
		new TbBonusMgr(connection).queryMultiple("BONUS_ID='" + detail.getBonusId() + "'", result);
		return result;
	}

}
