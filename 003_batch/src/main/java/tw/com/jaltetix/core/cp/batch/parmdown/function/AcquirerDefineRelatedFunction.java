/*
 * Turns the acquirer definition rows of a terminal's member into parameter values. getValues asks
 * getAcquirerDefines for every row whose ACQ_MEM_ID equals the terminal's member ID. It then hands
 * each row to the subclass's getValue and keeps the non-null results in row order.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbAcqDefMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 
 * A terminal belongs to one acquirer. Get the server information related to it.
 * <p>
 * Sub-class should implement the <code>getValue(TbAcqDefInfo info)</code> to get the specific value.
 */
public abstract class AcquirerDefineRelatedFunction implements ParameterFunction {

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo termParDef,
			TbTermInfo termInfo) throws Exception {
		List<String> dataList = new ArrayList<String>();
		
		List<TbAcqDefInfo> serverInfoList = getAcquirerDefines(connection, termParDef, termInfo);
		for (TbAcqDefInfo info : serverInfoList) {
			String value = getValue(info);
			// A null from getValue drops that row, so the list may hold fewer entries than there
			// are rows, or none.
			if (value != null) dataList.add(value);
		}
		
		return dataList;
	}
	
	private Vector<TbAcqDefInfo> getAcquirerDefines(Connection connection, TbTermParDefInfo termParDef,
			TbTermInfo termInfo) throws SQLException {
		Vector<TbAcqDefInfo> result = new Vector<TbAcqDefInfo>();
		
		// An empty filter rule runs the plain query; otherwise the rule is passed to queryMultiple
		// as a third argument.
		if (StringUtil.isEmpty(termParDef.getFilterRule())) {
			new TbAcqDefMgr(connection).queryMultiple("ACQ_MEM_ID='" + termInfo.getMemId() + "'", result);
		} else {
			new TbAcqDefMgr(connection).queryMultiple("ACQ_MEM_ID='" + termInfo.getMemId() + "'", result, termParDef.getFilterRule());
		}
		
		return result;
	}
	
	protected abstract String getValue(TbAcqDefInfo acqDefInfo);
}
