/*
 * Looks up redeem function rows for one terminal on a batch date. getRedeemFunctions builds a SQL
 * condition from the terminal's member id, the date, a fixed status and the requested redeem and
 * function types. TbRedeemFuncMgr then fills a Vector with the matching rows. When the parameter
 * definition carries a filter rule, that rule is passed to the query as well.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemFuncMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class RedeemFunctionQueristImpl implements RedeemFunctionQuerist {

	@Override
	public List<TbRedeemFuncInfo> getRedeemFunctions(Connection conn, String batchDate, TbTermParDefInfo define, TbTermInfo terminal,
			String funcType, String redeemType) throws SQLException {
		// 條件組成
		String conditionString = this.getCondition(batchDate, terminal, funcType, redeemType);
		// 取得DB查詢結果
		Vector<TbRedeemFuncInfo> v = new Vector<TbRedeemFuncInfo>();
		// An empty filter rule selects the two-argument queryMultiple; a non-empty one is passed
		// through unchanged as the third argument.
		if (StringUtil.isEmpty(define.getFilterRule())) {
			TbRedeemFuncMgr TbRedeemFuncMgr = new TbRedeemFuncMgr(conn);
			TbRedeemFuncMgr.queryMultiple(conditionString, v);
		} else {
			TbRedeemFuncMgr TbRedeemFuncMgr = new TbRedeemFuncMgr(conn);
			TbRedeemFuncMgr.queryMultiple(conditionString, v, define.getFilterRule());
		}
		return v;
	}

	/**
	 * 將查詢參數的條件組成
	 * 
	 * @param batchDate
	 * @param terminal
	 * @param funcType
	 * @param redeemType
	 * @return
	 */
	private String getCondition(String batchDate, TbTermInfo terminal, String funcType, String redeemType) {
		StringBuilder builder = new StringBuilder();
		// Each fragment ends with a space so the next 'and' clause stays separated.
		builder.append("ACQ_MEM_ID='").append(terminal.getMemId()).append("' ");
		// The batch date is quoted as a literal, and SQL BETWEEN includes both VALID_SDATE and
		// VALID_EDATE.
		builder.append("and '").append(batchDate).append("' between VALID_SDATE and VALID_EDATE ");
		builder.append("and STATUS='1' ");
		builder.append("and FUNC_TXN_TYPE='").append(redeemType).append("' ");
		// With funcType null or empty no FUNC_TYPE clause is added, so rows of every function type
		// for that redeem type match.
		if (!StringUtil.isEmpty(funcType)) {
			builder.append("and FUNC_TYPE='").append(funcType).append("' ");
		}
		return builder.toString();
	}

}
