/*
 * Fetches active award or redeem campaigns for one terminal on a batch date by building WHERE text
 * for the program managers. Each condition requires STATUS '1', the batch date inside the
 * campaign's date range, and a location rule. Under that rule, the campaign either has no
 * TB_PROG_LOCATION rows at all, or has one matching the terminal's member (level A), merchant
 * (level M) or merchant plus terminal ID (level T). A non-empty order is passed to the manager's
 * query as an extra argument.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardProgMgr;
import tw.com.jaltetix.service.db.mgr.TbRedeemProgMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class CampaignAccessorImpl implements CampaignAccessor {

	/**
	 * Paired by index with locationIds in getLevelCondition, so the two arrays must keep the same
	 * length and order.
	 */
	private static final char[] levels = new char[] { 'A', 'M', 'T' };

	@Override
	public List<TbAwardProgInfo> getAwardPrograms(Connection connection, String batchDate, TbTermInfo termInfo,
			String order) throws Exception {
		Vector<TbAwardProgInfo> result = new Vector<TbAwardProgInfo>();

		if (StringUtil.isEmpty(order)) {
			new TbAwardProgMgr(connection).queryMultiple(getAwardCampaignCondition(batchDate, termInfo), result);
		} else {
			new TbAwardProgMgr(connection).queryMultiple(getAwardCampaignCondition(batchDate, termInfo), result, order);
		}

		return result;
	}

	@Override
	public List<TbRedeemProgInfo> getRedeemPrograms(Connection connection, String batchDate, TbTermInfo termInfo,
			String order) throws Exception {
		Vector<TbRedeemProgInfo> result = new Vector<TbRedeemProgInfo>();

		if (StringUtil.isEmpty(order)) {
			new TbRedeemProgMgr(connection).queryMultiple(getRedeemCampaignCondition(batchDate, termInfo), result);
		} else {
			new TbRedeemProgMgr(connection).queryMultiple(getRedeemCampaignCondition(batchDate, termInfo), result,
					order);
		}

		return result;
	}

	private String getAwardCampaignCondition(String batchDate, TbTermInfo termInfo) {
		StringBuilder condition = new StringBuilder();
		condition.append("STATUS='1' ");
		// The batch date is embedded as a string literal, so it must be in a form the database
		// compares correctly with VALID_SDATE and VALID_EDATE.
		condition.append("and '" + batchDate + "' between VALID_SDATE and VALID_EDATE ");
		condition.append("and " + getLocationCondition("TB_AWARD_PROG", termInfo));
		return condition.toString();
	}

	private String getRedeemCampaignCondition(String batchDate, TbTermInfo termInfo) {
		StringBuilder condition = new StringBuilder();
		condition.append("STATUS='1' ");
		// Redeem campaigns are bounded by REDEEM_SDATE and REDEEM_EDATE instead of the award
		// validity dates.
		condition.append("and '" + batchDate + "' between REDEEM_SDATE and REDEEM_EDATE ");
		condition.append("and " + getLocationCondition("TB_REDEEM_PROG", termInfo));
		return condition.toString();
	}

	private String getLocationCondition(String table, TbTermInfo termInfo) {
		// A campaign with zero location rows passes this test, so it applies to every terminal.
		String allLevelCondition = "(select count(*) from TB_PROG_LOCATION where " + table
				+ ".PROG_ID=TB_PROG_LOCATION.PROG_ID)=0 ";
		String specialLevelCondition = "(select count(*) from TB_PROG_LOCATION where " + table
				+ ".PROG_ID=TB_PROG_LOCATION.PROG_ID and " + getLevelCondition(termInfo) + ") > 0";

		return "(" + allLevelCondition + " or " + specialLevelCondition + ")";
	}

	/**
	 * For member 001, merchant M1 and terminal T1 the result is ((…LEVEL='A' and
	 * LOCATION_ID='001') or (…'M' and 'M1') or (…'T' and 'M1T1')).
	 */
	private String getLevelCondition(TbTermInfo termInfo) {
		String[] locationIds = new String[] { 
				termInfo.getMemId(), 
				termInfo.getMerchId(), 
				termInfo.getMerchId() + termInfo.getTermId() 
			};

		StringBuilder condition = new StringBuilder();
		condition.append("(");
		for (int i = 0; i < levels.length; i++) {
			condition.append("(TB_PROG_LOCATION.LOCATION_LEVEL='" + levels[i] + "' and LOCATION_ID='" + locationIds[i] + "')");
			if (i != levels.length - 1)
				condition.append(" or ");
		}
		condition.append(")");
		return condition.toString();
	}

}
