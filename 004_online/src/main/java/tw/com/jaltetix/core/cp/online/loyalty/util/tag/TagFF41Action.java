/*
 * Builds the host points response area for a reply message. addTag runs prepareTagValue, which
 * sums each counter slot of four point sources from the context into Points objects: host award,
 * host redeem, and the award and redeem counters of the host RV campaign output. addTagValue then
 * encodes the collected PointsResponse list and adds it to the context's LMS message. Each
 * non-empty source becomes one entry with its own transaction code. Both Properties maps must be
 * set before addTag, because prepareTagValue reads them whenever host award or host redeem points
 * exist.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ArraysUtil;

public class TagFF41Action implements ITagAction {
	private static final Logger logger = Logger.getLogger(TagFF41Action.class);
	/**
	 * Maps a processing code to the transaction code, held as a decimal string, that goes on the
	 * host award entry.
	 */
	private Properties rewardTxCode = null;
	private Properties redeemTxCode = null;

	/**
	 * 將 awardPoints 放進回送選單
	 */
	public void addTag(LMSContext ctx, BerTLV tlvv) throws SQLException, TxException {
		// prepareTagValue fills the list and addTagValue only writes it out, so the two must run
		// in this order.
		PointsResponseList ttagFF41List = new PointsResponseList();
		prepareTagValue(ctx, ttagFF41List);
		addTagValue(ctx, ttagFF41List);
	}

	protected void prepareTagValue(LMSContext ctx, PointsResponseList ttagFF41List) {
		String pCode = ctx.getLmsPcode();
		Points ff41Award = new Points();
		Points ff41Redeem = new Points();
		PointDateList[] hostCounterAward = ctx.getHostCounterAward();
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		// The array index i is kept as the point slot, and zero or negative sums are skipped.
		// Example: slot sums 10, 0 and 5 put slots 0 and 2 into ff41Award, with 10 and 5.
		if (hostCounterAward != null && !ArraysUtil.isEmpty(hostCounterAward)) {
			double[] sumff41 = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < hostCounterAward.length; i++) {
				if (hostCounterAward[i] != null) {
					logger.debug("hostCounterAward[" + i + "]:" + hostCounterAward[i]);
					sumff41[i] = hostCounterAward[i].sum();
					if (sumff41[i] > 0)
						ff41Award.addPoint(i, sumff41[i]);
				}
			} // for
		}
		if (hostCounterRedeem != null && !ArraysUtil.isEmpty(hostCounterRedeem)) {
			double[] sumff41 = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < hostCounterRedeem.length; i++) {
				// Redeem slots are checked for a positive sum before logging, so empty slots are
				// not logged.
				if (hostCounterRedeem[i] != null && hostCounterRedeem[i].sum() > 0) {
					logger.debug("hostCounterRedeem[" + i + "]:" + hostCounterRedeem[i]);
					sumff41[i] = hostCounterRedeem[i].sum();
					if (sumff41[i] > 0)
						ff41Redeem.addPoint(i, sumff41[i]);
				}

			}
		}

		// RV_向host查詢的points 拆開
		Points ff41RVAward = new Points();
		Points ff41RVRedeem = new Points();
		// The RV output may be absent; both RV counter arrays are then null and no RV entries are
		// made.
		RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
		PointDateList[] hostRVCounterAward = (rvaco != null) ? rvaco.getCounterAward() : null;
		PointDateList[] hostRVCounterRedeem = (rvaco != null) ? rvaco.getCounterRedeem() : null;
		if (hostRVCounterAward != null && !ArraysUtil.isEmpty(hostRVCounterAward)) {
			double[] sumff41 = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < hostRVCounterAward.length; i++) {
				if (hostRVCounterAward[i] != null) {
					logger.debug("hostRVCounterAward[" + i + "]:" + hostRVCounterAward[i]);
					sumff41[i] = hostRVCounterAward[i].sum();
					if (sumff41[i] > 0)
						ff41RVAward.addPoint(i, sumff41[i]);
				}
			} // for i
		}
		if (hostRVCounterRedeem != null && !ArraysUtil.isEmpty(hostRVCounterRedeem)) {
			double[] sumff41 = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < hostRVCounterRedeem.length; i++) {
				if (hostRVCounterRedeem[i] != null && hostRVCounterRedeem[i].sum() > 0) {
					logger.debug("hostCounterRedeem[" + i + "]:" + hostRVCounterRedeem[i]);
					sumff41[i] = hostRVCounterRedeem[i].sum();
					if (sumff41[i] > 0)
						ff41RVRedeem.addPoint(i, sumff41[i]);
				}

			}
		}

		// Entries are appended in the order host award, host redeem, RV award, RV redeem, and
		// toTag encodes them in that order.
		if (!ff41Award.isEmpty()) {
			logger.debug("ff41Award:" + ff41Award);
			// pCode must have an entry in rewardTxCode. Without one, get returns null and
			// Integer.parseInt throws NumberFormatException.
			int lRewardTxCode = Integer.parseInt((String) rewardTxCode.get(pCode));
			ttagFF41List.add(new PointsResponse(lRewardTxCode, ff41Award));
		} // award
		if (!ff41Redeem.isEmpty()) {
			logger.debug("ff41Redeem:" + ff41Redeem);
			int lRedeemTxCode = Integer.parseInt((String) redeemTxCode.get(pCode));
			ttagFF41List.add(new PointsResponse(lRedeemTxCode, ff41Redeem));
		} // redeem

		// RV_向host查詢的points 拆開
		if (!ff41RVAward.isEmpty()) {
			logger.debug("ff41RVAward:" + ff41RVAward);
			// RV entries use the fixed codes 8807 and 8207 instead of the Properties maps, so they
			// need no pCode entry.
			ttagFF41List.add(new PointsResponse(8807, ff41RVAward));
		}
		if (!ff41RVRedeem.isEmpty()) {
			logger.debug("ff41RVRedeem:" + ff41RVRedeem);
			ttagFF41List.add(new PointsResponse(8207, ff41RVRedeem));
		}
	}

	protected void addTagValue(LMSContext ctx, PointsResponseList ttagFF41List) {
		// Nothing is added to the message when every source was empty.
		if (ttagFF41List.size() > 0) {
			logger.debug(LMSTag.HostPointsResponseArea + ":" + ttagFF41List.toTag());
			ctx.getLMSMsg().addHexStr(LMSTag.HostPointsResponseArea, ttagFF41List.toTag());
		}
	}

	public Properties getRedeemTxCode() {
		return redeemTxCode;
	}

	public void setRedeemTxCode(Properties redeemTxCode) {
		this.redeemTxCode = redeemTxCode;
	}

	public Properties getRewardTxCode() {
		return rewardTxCode;
	}

	public void setRewardTxCode(Properties rewardTxCode) {
		this.rewardTxCode = rewardTxCode;
	}

}
