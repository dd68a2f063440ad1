/*
 * Returns the issuer BIN of every row read by TbIssBinMgr, one string per row in the order the
 * manager returns them.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbIssBinInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbIssBinMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class BIN implements ParameterFunction {

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo termParDef, TbTermInfo termInfo)
			throws Exception {
		Vector<TbIssBinInfo> result = new Vector<TbIssBinInfo>();
		
		// An empty filter rule reads all rows; otherwise the rule goes to queryAll as a second
		// argument. No terminal data is used, so every terminal gets the same list.
		if (StringUtil.isEmpty(termParDef.getFilterRule())) {
			new TbIssBinMgr(connection).queryAll(result);
		} else {
			new TbIssBinMgr(connection).queryAll(result, termParDef.getFilterRule());
		}
		
		List<String> dataList = new ArrayList<String>();
		for (TbIssBinInfo info : result) {
			// Duplicate or empty BIN values are kept as they are.
			dataList.add(info.getIssBin());
		}
		return dataList;
	}

}
