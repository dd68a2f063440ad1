/*
 * Collects bonus IDs from the rule contents of award campaigns active for a terminal on the batch
 * date. getBonusIds gets the award programs from the campaign accessor, queries the rule contents
 * of each program by PROG_ID, and appends every content's bonus ID.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgRuleContInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardProgRuleContMgr;

public class AwardCampaignBonusSource implements BonusSource {
	
	private CampaignAccessor campaignAccessor = new CampaignAccessorImpl();

	@Override
	public List<String> getBonusIds(Connection connection, String batchDate, TbTermInfo termInfo) throws Exception {
		List<String> bonusIds = new ArrayList<String>();
		
		// A null order is passed, so the default accessor runs its unordered query.
		List<TbAwardProgInfo> programs = campaignAccessor.getAwardPrograms(connection, batchDate, termInfo, null);
		
		for (TbAwardProgInfo program : programs) {
			for (TbAwardProgRuleContInfo content : getAwardProgramRuleContents(connection, program)) {
				// IDs are appended as found, so an ID shared by several programs or contents
				// appears more than once.
				bonusIds.add(content.getBonusId());
			}
		}
		
		return bonusIds;
	}
	
	private List<TbAwardProgRuleContInfo> getAwardProgramRuleContents(Connection connection, TbAwardProgInfo program) throws SQLException {
		Vector<TbAwardProgRuleContInfo> ruleContents = new Vector<TbAwardProgRuleContInfo>();
		new TbAwardProgRuleContMgr(connection).queryMultiple("PROG_ID='" + program.getProgId() + "'", ruleContents);
		return ruleContents;
	}
	
	/**
	 * Replaces the default CampaignAccessorImpl; it takes effect for getBonusIds calls made after
	 * it.
	 */
	public void setCampaignAccessor(CampaignAccessor campaignAccessor) {
		this.campaignAccessor = campaignAccessor;
	}

}
