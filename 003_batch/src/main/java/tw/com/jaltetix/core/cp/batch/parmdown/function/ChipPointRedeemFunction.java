/*
 * Builds chip point redeem records for a terminal. It finds the redeem functions the terminal's
 * member acquires that are active on the batch date, with status 1, type C and transaction type 2.
 * It then sums the bonus quantity in TB_REDEEM_FUNC_DTL for each one. Each record is issuing
 * member ID, function ID and the summed quantity as an integer string. One prepared statement
 * serves every function and is released in the finally block.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemFuncMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class ChipPointRedeemFunction implements ParameterFunction {

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo termParDef,
			TbTermInfo termInfo) throws Exception {
		
		PreparedStatement pstat = null;
		ResultSet rs = null;
		try {
			String sqlCmd = "select iss_mem_id,func_id,sum(bonus_qty) from tb_redeem_func_dtl where " + 
							"iss_mem_id=? and acq_mem_id=? and p_code=? and func_id=? group by iss_mem_id,func_id";
			
			// Prepared once before the loop; each function only rebinds the four parameters.
			pstat = connection.prepareStatement(sqlCmd);

			List<TbRedeemFuncInfo> redeemFunctions = getReloadRedeemFunction(connection, batchDate, termParDef, termInfo);
			List<String> dataList = new ArrayList<String>();
			for (TbRedeemFuncInfo info : redeemFunctions) {
				pstat.setString(1, info.getIssMemId());
				pstat.setString(2, info.getAcqMemId());
				pstat.setString(3, info.getPCode());
				pstat.setString(4, info.getFuncId());
				
				// Re-executing the same statement closes the previous result set, so only the last
				// one is left for the finally block to release.
				rs = pstat.executeQuery();
				// The group key is fixed by the bound parameters, so at most one row returns. A
				// function with no detail rows gives no record.
				if (rs.next()) {
					StringBuilder sb = new StringBuilder("");
					sb.append(rs.getString(1));
					sb.append(rs.getString(2));
					// Quantity uses the same 2 and 10 conversion as ChipGiftRedeemFunction.
					sb.append(StringUtils.double2IntString(rs.getDouble(3), 2, 10));
					dataList.add(sb.toString());
				}
			}
			return dataList;
		} finally {
			ReleaseResource.releaseDB(null, pstat, rs);
		}
	}
	
	private Vector<TbRedeemFuncInfo> getReloadRedeemFunction(Connection connection, String batchDate,
			TbTermParDefInfo termParDef, TbTermInfo termInfo) throws SQLException {
		
		Vector<TbRedeemFuncInfo> result = new Vector<TbRedeemFuncInfo>();
		
		String condition = "ACQ_MEM_ID='" + termInfo.getMemId() + "' and '" + batchDate + "' between VALID_SDATE and " +
						   "VALID_EDATE and STATUS='1' and FUNC_TYPE='C' and FUNC_TXN_TYPE='2'";
		
		// An empty filter rule runs the plain query; otherwise the rule is passed to queryMultiple
		// as a third argument.
		if (StringUtil.isEmpty(termParDef.getFilterRule())) {
			new TbRedeemFuncMgr(connection).queryMultiple(condition, result);
		} else {
			new TbRedeemFuncMgr(connection).queryMultiple(condition, result, termParDef.getFilterRule());
		}
		
		return result;
	}

}
