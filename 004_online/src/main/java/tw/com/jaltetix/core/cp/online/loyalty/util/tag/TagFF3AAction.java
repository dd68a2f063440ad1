/*
 * Builds the FF3A response tag from the chip point counters held in the LMSContext. addTag first
 * runs prepareTagValue, which turns the redeem counter, the award counter and the two
 * balance-update entries into PointsResponse items and stores that list on the context.
 * addTagValue then reads the list back and packs it under C1 behind a fixed prefix. The two
 * Properties maps, set through the setters, turn the request's FF21 hex value into redeem and
 * reward transaction codes.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISOUtil;

public class TagFF3AAction implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagFF3AAction.class);

	private Properties rewardTxCode = null;

	private Properties redeemTxCode = null;

	/**
	 * 將要回應的TagFF3A加入回應電文
	 * 
	 * @param ctx
	 *            LMSContext
	 * @param tlvv
	 *            not used
	 * @exception SQLException
	 *                SQL Exception
	 */
	public void addTag(LMSContext ctx, BerTLV tlvv) throws SQLException,
			TxException {
		logger.debug("addTagFF3A:");
		// The order matters: addTagValue reads the list that prepareTagValue stores on the
		// context, and that list is stored even when it ends up empty.
		prepareTagValue(ctx);
		addTagValue(ctx);

	}

	protected void prepareTagValue(LMSContext ctx) {
		String pCode = ctx.getLMSMsg().getHexStr(0xff21);
		PointsResponseList pointsResponseList = new PointsResponseList();		
		ctx.setChipCounterResponseList(pointsResponseList);
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		if (chipCounterRedeem != null && !chipCounterRedeem.isEmpty()) {
			// When the redeem counter has points, the map must hold an entry keyed by the FF21 hex
			// string, because a missing key hands parseInt a null and it throws
			// NumberFormatException.
			int lRedeemTxCode = Integer
					.parseInt((String) redeemTxCode.get(pCode));
			PointsResponse pointsResponse = new PointsResponse(
					lRedeemTxCode, chipCounterRedeem.getPoints());
			// Every added entry takes its dates from the chip counter balance, so that balance
			// must be present whenever any entry is added.
			pointsResponse.setDates(ctx.getChipCounterBal().getDates());
			pointsResponseList.add(pointsResponse);
		}
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		if (chipCounterAward != null && !chipCounterAward.isEmpty()) {
			int lRewardTxCode = Integer.parseInt((String) rewardTxCode
					.get(pCode));
			PointsResponse pointsResponse = new PointsResponse(
					lRewardTxCode, chipCounterAward.getPoints());
			pointsResponse.setDates(ctx.getChipCounterBal().getDates());
			pointsResponseList.add(pointsResponse);
		}
		// 折抵的 8507
		Points[] balCounterUpdate = ctx.getBalCounterUpdate();
		// Index 0 and index 1 each yield at most one entry, with fixed codes. A null array or
		// empty entries add nothing, and the list order is always redeem, award, index 0, index 1.
		if (balCounterUpdate != null) {
			if (balCounterUpdate[0] != null
					&& !balCounterUpdate[0].isEmpty()) {
				PointsResponse pointsResponse = new PointsResponse(8507,
						balCounterUpdate[0]);
				pointsResponse.setDates(ctx.getChipCounterBal().getDates());
				pointsResponseList.add(pointsResponse);
			}
			// 統計的 8517
			if (balCounterUpdate[1] != null
					&& !balCounterUpdate[1].isEmpty()) {
				PointsResponse pointsResponse = new PointsResponse(8517,
						balCounterUpdate[1]);
				pointsResponse.setDates(ctx.getChipCounterBal().getDates());
				pointsResponseList.add(pointsResponse);
			}
		}
	}
	protected void addTagValue(LMSContext ctx) {
		PointsResponseList pointsResponseList = ctx.getChipCounterResponseList();
		// An empty list adds no FF3A to the message at all.
		if (pointsResponseList.size() > 0) {
			// FF3A value: fixed 16-byte date prefix followed by the packed C1 TLV
			byte[] pointsDate = ISOUtil
					.hex2byte("99991231999912319999123199991231");
			BerTLV tlv3A = new BerTLV();
			tlv3A.add(0xc1, ISOUtil.hex2byte(packResponseList(pointsResponseList)));

			// The packed C1 TLV is copied after the prefix into one new array, so the tag value
			// length is the prefix length plus the packed length.
			byte[] tlvBytes = tlv3A.pack();
			byte[] value = new byte[pointsDate.length + tlvBytes.length];
			System.arraycopy(pointsDate, 0, value, 0, pointsDate.length);
			System.arraycopy(tlvBytes, 0, value, pointsDate.length, tlvBytes.length);
			ctx.getLMSMsg().add(0xff3a, value);
		}
	}

	/**
	 * This method is protected, so a subclass may override how the list becomes the C1 hex string;
	 * here it delegates to the list's toTag.
	 */
	protected String packResponseList(PointsResponseList pointsResponseList) {
		return pointsResponseList.toTag();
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
