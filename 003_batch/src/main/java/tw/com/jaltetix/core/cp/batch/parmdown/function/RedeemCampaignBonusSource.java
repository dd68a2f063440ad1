/*
 * Gathers the bonus ids named in the rule contents of each redeem program that the campaign
 * accessor returns for the terminal on the batch date.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;
import tw.com.jaltetix.service.db.info.TbRedeemProgRuleConInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemProgRuleConMgr;

public class RedeemCampaignBonusSource implements BonusSource {
	/**
	 * Defaults to CampaignAccessorImpl; setCampaignAccessor can replace it before getBonusIds
	 * runs.
	 */
	private CampaignAccessor campaignAccessor = new CampaignAccessorImpl();

	@Override
	public List<String> getBonusIds(Connection connection, String batchDate, TbTermInfo terminal)
			throws Exception {
		List<String> bonusList = new ArrayList<String>();
		List<TbRedeemProgInfo> redeemPrograms = campaignAccessor
				.getRedeemPrograms(connection, batchDate, terminal, null);
		// One rule-content query runs per program. Ids are appended in program order and
		// duplicates are kept, so a caller needing distinct ids depends on a set such as the one
		// in CompositeBonusSource.
		for (TbRedeemProgInfo program : redeemPrograms) {
			for (TbRedeemProgRuleConInfo content : getRedeemProgramRuleContents(connection, program)) {
				bonusList.add(content.getBonusId());
			}
		}
		return bonusList;
	}

	private List<TbRedeemProgRuleConInfo> getRedeemProgramRuleContents(Connection connection, TbRedeemProgInfo program) throws SQLException {
		Vector<TbRedeemProgRuleConInfo> ruleContents = new Vector<TbRedeemProgRuleConInfo>();
		// Selects rule content rows whose PROG_ID equals the program id, after doubling any single
		// quotes in it.
		new TbRedeemProgRuleConMgr(connection).queryMultiple(new StringBuilder("PROG_ID='").append(escapeLiteral(program.getProgId())).append("'").toString(), ruleContents);
		return ruleContents;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void setCampaignAccessor(CampaignAccessor campaignAccessor) {
		this.campaignAccessor = campaignAccessor;
	}
}
