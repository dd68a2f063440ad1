/*
 * Reads the acquirer parameter row keyed by the terminal's member ID and returns its host and chip
 * cash coupon values.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbAcqParInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbAcqParMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class CashCoupon implements ParameterFunction {

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo termParDef, TbTermInfo termInfo)
			throws Exception {
		
		List<String> dataList = new ArrayList<String>();
		
		TbAcqParMgr mgr = new TbAcqParMgr(connection);
		
		TbAcqParInfo info = mgr.querySingle(termInfo.getMemId());
		
		// A missing row gives an empty list. Each empty field is left out, so the list has zero,
		// one or two entries, host value first.
		if (info != null) {
			if (!StringUtil.isEmpty(info.getHostCashCoupon())) dataList.add(info.getHostCashCoupon());
			if (!StringUtil.isEmpty(info.getChipCashCoupon())) dataList.add(info.getChipCashCoupon());
		}
		
		return dataList;
	}

}
