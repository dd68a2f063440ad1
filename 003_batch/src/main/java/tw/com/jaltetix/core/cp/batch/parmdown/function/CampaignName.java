/*
 * Lists the active award campaigns for a terminal as program ID joined directly to program name,
 * skipping campaigns with an empty name.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class CampaignName implements ParameterFunction {
	
	private CampaignAccessor campaignAccessor = new CampaignAccessorImpl();

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo termParDef,
			TbTermInfo termInfo) throws Exception {
		// The parameter definition's filter rule is used as the accessor's order argument. When it
		// is empty, the unordered query runs.
		List<TbAwardProgInfo> programs = campaignAccessor.getAwardPrograms(connection, batchDate, termInfo, termParDef.getFilterRule());
		
		List<String> dataList = new ArrayList<String>();
		for (TbAwardProgInfo program : programs) {
			if (!StringUtil.isEmpty(program.getProgName())) {
				dataList.add(program.getProgId() + program.getProgName());
			}
		}
		
		return dataList;
	}

}
