/*
 * Helpers for the loyalty online flow, in three groups. Two overloads check whether point balances
 * cover the requested awards: one works per point slot on chip counters, with behaviour chosen by
 * a flag, and one works per bonus on host counters and includes reversal output taken from the
 * LMSContext. Two methods hand award and redeem input building to one shared CampaignHelper. A set
 * of addTagXX methods append response fields to a BerTLV message, and most of them add a tag only
 * when there is content to send. The only shared state is the static logger and the CampaignHelper
 * instance.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.CampaignHelper;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponse;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF53Action;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.ISOUtil;

public class LmsUtil {
	private static final Logger logger = Logger.getLogger(LmsUtil.class);

	/**
	 * Checks each point slot from 0 to getMaxPoint()-1 using bal + redeem - award; a null counter
	 * area counts as 0. It changes chipCounterAward in place, so the caller sees the adjusted
	 * awards. balUpdateFlag must not be null, because equals is called on it. A flag other than
	 * "1"–"4" returns a result with nothing recorded.
	 */
	public static PointNotEnough pointNotEnough(PointsDatesArea chipCounterBal, RedeemPointsArea chipCounterRedeem,
			PointsDatesArea chipCounterAward, String balUpdateFlag) {
		PointNotEnough pointNotEnough = new PointNotEnough();
		logger.debug(new StringBuilder("pointNotEnough.balUpdateFlag:").append(balUpdateFlag).toString());
		double bal = 0, redeem = 0, award = 0;

		// Flag "1": when a slot is short, the whole award is recorded as missing and the award is
		// set to 0. Example: bal 10, redeem 5, award 20 gives -5, so 20 is recorded and the award
		// becomes 0.
		if (balUpdateFlag.equals("1")) {
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				bal = chipCounterBal != null ? chipCounterBal.getPoint(i) : 0;
				redeem = chipCounterRedeem != null ? chipCounterRedeem.getPoint(i) : 0;
				award = chipCounterAward != null ? chipCounterAward.getPoint(i) : 0;
				if ((bal + redeem - award) < 0) {
					pointNotEnough.getPoints().setPoint(i, award);
					if (chipCounterAward != null)
						chipCounterAward.setPoint(i, 0);
				}
			}
		} else if (balUpdateFlag.equals("2")) {
			// Flag "2": only the shortfall is recorded and the award is capped at what is
			// available. With bal 10, redeem 5, award 20, it records 20 - 15 = 5 and sets the
			// award to 15.
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				bal = chipCounterBal != null ? chipCounterBal.getPoint(i) : 0;
				redeem = chipCounterRedeem != null ? chipCounterRedeem.getPoint(i) : 0;
				award = chipCounterAward != null ? chipCounterAward.getPoint(i) : 0;
				if ((bal + redeem - award) < 0) {
					pointNotEnough.getPoints().setPoint(i, Calc.sub(award, Calc.add(bal, redeem)));
					if (chipCounterAward != null) {
						chipCounterAward.setPoint(i, Calc.add(bal, redeem));
					}
				}
			}
		} else if (balUpdateFlag.equals("3")) {
			// Flag "3" adjusts the same way as flag "2", then marks the whole result as failed if
			// any shortfall was recorded.
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				bal = chipCounterBal != null ? chipCounterBal.getPoint(i) : 0;
				redeem = chipCounterRedeem != null ? chipCounterRedeem.getPoint(i) : 0;
				award = chipCounterAward != null ? chipCounterAward.getPoint(i) : 0;
				if ((bal + redeem - award) < 0) {
					pointNotEnough.getPoints().setPoint(i, Calc.sub(award, Calc.add(bal, redeem)));
					if (chipCounterAward != null) {
						chipCounterAward.setPoint(i, Calc.add(bal, redeem));
					}
				}
			}
			if (pointNotEnough.getPoints().sum() > 0) {
				pointNotEnough.setStatus("F");
			}
		} else if (balUpdateFlag.equals("4")) {
			// Flag "4" leaves the counters as they are and returns null at the first short slot,
			// so callers must handle a null result for this flag only.
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				bal = chipCounterBal != null ? chipCounterBal.getPoint(i) : 0;
				redeem = chipCounterRedeem != null ? chipCounterRedeem.getPoint(i) : 0;
				award = chipCounterAward != null ? chipCounterAward.getPoint(i) : 0;
				if ((bal + redeem - award) < 0) {
					return null;
				}
			}
		}
		logger.debug(new StringBuilder("pointNotEnough").append(pointNotEnough).toString());
		return pointNotEnough;
	}

	/**
	 * Returns true if any bonus slot would go negative after host awards, host redeems and
	 * reversal output are applied; otherwise false. Null arrays or null entries count as 0.
	 * Indexes are taken from the redeem, award and reversal arrays, so if hostCounterBal is
	 * non-null it must be at least as long as the largest of those arrays. Otherwise the lookup at
	 * [i] throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean pointNotEnough(PointDateList[] hostCounterBal,
			RedeemPointList[] hostCounterRedeem, PointDateList[] hostCounterAward, LMSContext ctx) {
		boolean ret = false;

		RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
		PointDateList[] hostRVCounterAward = rvaco != null ? rvaco.getCounterAward() : null;
		PointDateList[] hostRVCounterRedeem = rvaco != null ? rvaco.getCounterRedeem() : null;

		double bal = 0, redeem = 0, award = 0, rvRedeem = 0, rvAward = 0;
		// Collects each index that has a non-empty list in at least one of the four counter
		// arrays, so each slot is checked only once even when several arrays touch it.
		Set<Integer> hashSet = new HashSet<Integer>();
		if (hostCounterRedeem != null) {
			for (int i = 0; i < hostCounterRedeem.length; i++) {
				if (hostCounterRedeem[i] == null || hostCounterRedeem[i].isEmpty())
					continue;
				hashSet.add(new Integer(i));
			}
		}
		if (hostCounterAward != null) {
			for (int i = 0; i < hostCounterAward.length; i++) {
				if (hostCounterAward[i] == null || hostCounterAward[i].isEmpty())
					continue;
				hashSet.add(new Integer(i));
			}
		}
		if (hostRVCounterAward != null) {
			for (int i = 0; i < hostRVCounterAward.length; i++) {
				if (hostRVCounterAward[i] == null || hostRVCounterAward[i].isEmpty())
					continue;
				hashSet.add(new Integer(i));
			}
		}
		if (hostRVCounterRedeem != null) {
			for (int i = 0; i < hostRVCounterRedeem.length; i++) {
				if (hostRVCounterRedeem[i] == null || hostRVCounterRedeem[i].isEmpty())
					continue;
				hashSet.add(new Integer(i));
			}
		}

		// HashSet order is unspecified. This does not change the return value, only which short
		// slot gets logged before the loop breaks.
		for (Iterator it = hashSet.iterator(); it.hasNext();) {
			int i = ((Integer) it.next()).intValue();
			bal = hostCounterBal != null && hostCounterBal[i] != null ? hostCounterBal[i].sum() : 0;
			redeem = hostCounterRedeem != null && hostCounterRedeem[i] != null ? hostCounterRedeem[i].sum() : 0;
			award = hostCounterAward != null && hostCounterAward[i] != null ? hostCounterAward[i].sum() : 0;
			rvRedeem = hostRVCounterRedeem != null && hostRVCounterRedeem[i] != null ? hostRVCounterRedeem[i].sum() : 0;
			rvAward = hostRVCounterAward != null && hostRVCounterAward[i] != null ? hostRVCounterAward[i].sum() : 0;
			// In reversal output the signs are swapped: a reversed award adds back and a reversed
			// redeem takes away. Example: bal 100, award 30, rvRedeem 80 gives 100 - 30 - 80 =
			// -10, so the method returns true.
			if ((bal + redeem - award + rvAward - rvRedeem) < 0) {
				logger.debug(new StringBuilder("[").append(i).append("] bal=").append(bal).append(", redeem=").append(redeem).append(", award=")
						.append(award).append(", rvAward=").append(rvAward).append(", rvRedeem=").append(rvRedeem).toString());
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * One helper instance is used by every call of fillAwardInput and fillRedeemInput.
	 */
	private static CampaignHelper campaignHelper = new CampaignHelper();

	public static AwardInput fillAwardInput(LMSContext ctx, TbCustInfo custInfo, TbMerchInfo merchInfo,
			TbMerchGroupRlnInfo merchGroupInfo, int txcode) {
		return campaignHelper.fillAwardInput(ctx, custInfo, merchInfo, merchGroupInfo, txcode);
	}

	public static RedeemInput fillRedeemInput(LMSContext ctx, TbCustInfo custInfo, TbMerchInfo merchInfo,
			TbMerchGroupRlnInfo merchGroupInfo, int txcode) {
		return campaignHelper.fillRedeemInput(ctx, custInfo, merchInfo, merchGroupInfo, txcode);
	}

	public static void addTagFF44(BerTLV tlv, String authCode) {
		logger.debug("addTagFF44:");
		// String.getBytes() uses the platform default charset; authCode must not be null.
		tlv.add(LMSTag.LmsAuthResp, authCode.getBytes());
	}

	public static void addTagFF2A(BerTLV tlv, Date date) {
		logger.debug("addTagFF2A:");
		// Formats the date as 14 digits (year through seconds), and that digit string is passed to
		// addHexStr as it is.
		String hostDateTime = ISODate.formatDate(date, "yyyyMMddHHmmss");
		tlv.addHexStr(LMSTag.HostTransactionDateTime, hostDateTime);
	}

	public static void addTagFF2C(BerTLV tlv, String respCode) {
		logger.debug("addTagFF2C:");
		tlv.add(LMSTag.LMSResponseCode, respCode.getBytes());
	}

	/**
	 * Redeem coupons are added before award coupons, and one counter caps both together at
	 * getMaxBonus(). When the cap is reached, award coupons are dropped first. For example, with a
	 * cap of 4 and 3 coupons of each kind, all 3 redeem coupons and 1 award coupon are sent. The
	 * tx code is set on the caller's coupon objects.
	 */
	public static void addTagFF42(BerTLV tlv, int rewardTxCode, int redeemTxCode, AwardCouponList hostCouponAward, RedeemCouponList hostCouponRedeem) {
		logger.debug("addTagFF42:");
		int updateCnt = 0;
		AwardCouponList ttagFF42List = new AwardCouponList();
		if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
			RedeemCoupon rp = null;
			for (int i = 0; i < hostCouponRedeem.size() && updateCnt < LMSContext.getMaxBonus(); i++, updateCnt++) {
				rp = hostCouponRedeem.get(i);
				rp.setTxCode(redeemTxCode);
				ttagFF42List.add(rp);
			}
		}
		if (hostCouponAward != null && !hostCouponAward.isEmpty()) {
			AwardCoupon ac = null;
			for (int i = 0; i < hostCouponAward.size() && updateCnt < LMSContext.getMaxBonus(); i++, updateCnt++) {
				ac = hostCouponAward.get(i);
				ac.setTxCode(rewardTxCode);
				ttagFF42List.add(ac);
			}
		}
		
		if (ttagFF42List.size() > 0) {
			tlv.addHexStr(LMSTag.HostCouponResponseArea, ttagFF42List.toTag());
		}
	}

	/**
	 * Sends at most two responses: per-slot sums of the award lists under rewardTxCode, and
	 * per-slot sums of the redeem lists under redeemTxCode. A kind whose sums leave the Points
	 * empty is not sent. Each array must be no longer than getMaxPoint(), because sumff41 is sized
	 * to that value.
	 */
	public static void addTagFF41(BerTLV tlv, int rewardTxCode, int redeemTxCode, PointDateList[] hostCounterAward,
			RedeemPointList[] hostCounterRedeem) {
		logger.debug("addTagFF41:");
		PointsResponseList ttagFF41List = new PointsResponseList();
		if (hostCounterAward != null && !ArraysUtil.isEmpty(hostCounterAward)) {
			Points ff41 = new Points();
			double[] sumff41 = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < hostCounterAward.length; i++) {
				if (hostCounterAward[i] != null) {
					logger.debug(new StringBuilder("hostCounterAward[").append(i).append("]:").append(hostCounterAward[i]).toString());
					sumff41[i] = hostCounterAward[i].sum();
					ff41.setPoint(i, sumff41[i]);
				}
			}
			if (!ff41.isEmpty()) {
				logger.debug(new StringBuilder("ff41:").append(ff41).toString());
				ttagFF41List.add(new PointsResponse(rewardTxCode, ff41));
			}

		}
		if (hostCounterRedeem != null && !ArraysUtil.isEmpty(hostCounterRedeem)) {
			Points ff41 = new Points();
			double[] sumff41 = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < hostCounterRedeem.length; i++) {
				if (hostCounterRedeem[i] != null) {
					logger.debug(new StringBuilder("hostCounterRedeem[").append(i).append("]:").append(hostCounterRedeem[i]).toString());
					sumff41[i] = hostCounterRedeem[i].sum();
					ff41.setPoint(i, sumff41[i]);
				}
			}
			if (!ff41.isEmpty()) {
				logger.debug(new StringBuilder("ff41:").append(ff41).toString());
				ttagFF41List.add(new PointsResponse(redeemTxCode, ff41));
			}
		}
		if (ttagFF41List.size() > 0) {
			logger.debug(new StringBuilder("65345:").append(ttagFF41List.toTag()).toString());
			tlv.addHexStr(LMSTag.HostPointsResponseArea, ttagFF41List.toTag());
		}
	}

	/**
	 * Turns '^' into line breaks and encodes the text with the TLV encoding. Above 100 bytes, it
	 * keeps the bytes up to and including the last newline inside the first 100. For example, a
	 * 150-byte message with a newline at byte 60 is cut to 61 bytes. If the first 100 bytes
	 * contain no newline, findIdx ends at -1 and the tag is left out with a warning. An encoding
	 * failure is only logged, and the tag is left out.
	 */
	public static void addTagFF33(BerTLV tlv, String promoMsg) {
		if (promoMsg != null && promoMsg.length() > 0) {
			String fltPromoMsg = promoMsg.replace('^', '\n');
			logger.debug(new StringBuilder("addTagFF33:[").append(promoMsg).append("]").toString());
			byte[] msg = tlv.getEncodeByte(fltPromoMsg);
			int size = 100;
			if (msg.length > size) {
				// cut the message at the last line break within the size limit
				int findIdx = size - 1;
				while (findIdx >= 0 && msg[findIdx] != '\n') {
					findIdx--;
				}
				try {
					String m = new String(msg, 0, findIdx + 1, tlv.getEncod());
					if (m.length() > 0) {
						tlv.addEncodStr(LMSTag.CampaignPrintOutMessage, m);
					} else {
						logger.warn("only one message size > limt will be remove.");
					}
				} catch (UnsupportedEncodingException e) {
					logger.debug("", e);
				}
			} else {
				tlv.addEncodStr(LMSTag.CampaignPrintOutMessage, fltPromoMsg);
			}
		}
	}

	/**
	 * Runs only when the host mode is set; if it is, the tag is always added. Each slot with a
	 * non-null host bonus id is filled from a database balance query, and slots with a null id are
	 * not set. hostBonusId must have at least getMaxPoint() entries, because the loop runs over
	 * sum.length.
	 */
	public static void addTagFF3E(BerTLV tlv, LMSContext ctx) throws SQLException {
		logger.debug("addTagFF3E:");
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			TbCardInfo cardInfo = ctx.getCardInfo();
			String[] hostBonusId = ctx.getHostBonusId();
			Connection conn = ctx.getConnection();
			Points tagFF3E = new Points(true);
			double[] sum = new double[LMSContext.getMaxPoint()];
			for (int i = 0; i < sum.length; i++) {
				if (hostBonusId[i] != null) {
					sum[i] = BalanceDbUtil.getHostBalQty(hostMode, cardInfo, hostBonusId[i], conn);
					tagFF3E.setPoint(i, sum[i]);
				}
			}
			tlv.addHexStr(LMSTag.HostPointsBalanceArea, tagFF3E.toTag());
		}
	}

	public static void addTagFF3F(BerTLV tlv, BonusBalInfo[] couponBalInfo) {
		logger.debug("addTagFF3F:");
		if (couponBalInfo != null && couponBalInfo.length > 0) {
			// Caps the number of coupon sets at getMaxBonus().
			int currentNumOfCouponSet = couponBalInfo.length >= LMSContext.getMaxBonus() ? LMSContext.getMaxBonus() : couponBalInfo.length;
			StringBuffer tagFF3F = new StringBuffer();
			// The loop stops at the first null entry, so entries after a null are not sent even if
			// they are non-null.
			for (int i = 0; i < currentNumOfCouponSet && couponBalInfo[i] != null; i++) {
				tagFF3F.append(couponBalInfo[i].toPartTagFF3F());
			}
			if (tagFF3F.toString().length() > 0) {
				tlv.addHexStr(LMSTag.HostCouponBalanceArea, tagFF3F.toString());
			}
		}
	}

	public static void addTagFF43(BerTLV tlv, AwardCouponList paperCouponAward) {
		logger.debug("addTagFF43:");
		if (paperCouponAward != null) {
			int numPaperCoupon = paperCouponAward.size();
			// Sends at most 3 paper coupons. Each null entry raises the bound by one, but never
			// past the list size, so a later coupon can fill its place. Example: a list of size 5
			// holding [A, null, B, C, D] raises the bound from 3 to 4 at the null, and A, B and C
			// are sent.
			int dwCouponNum = numPaperCoupon > 3 ? 3 : numPaperCoupon;
			StringBuffer strb = new StringBuffer();
			for (int i = 0; i < dwCouponNum; i++) {
				AwardCoupon awardCoupon = paperCouponAward.get(i);
				if (awardCoupon != null) {
					strb.append(awardCoupon.toTagWithoutTxCode());
				} else {
					dwCouponNum = dwCouponNum + 1 < numPaperCoupon ? dwCouponNum + 1 : numPaperCoupon;
				}
			}
			if (strb.length() > 0) {
				tlv.addHexStr(LMSTag.PaperCouponResponseArea, strb.toString());
			}
		}
	}

	/**
	 * Sends up to 5 campaign program ids: those from awardOutputC first, then those from
	 * awardOutputH, with the countdown shared between the two loops. Each id is left-padded with
	 * '0' to 12 characters. With 4 C ids and 3 H ids, all 4 C ids and the first H id are sent.
	 */
	public static void addTagFF32(BerTLV tlv, AwardOutput awardOutputC, AwardOutput awardOutputH) {
		logger.debug("addTagFF32:");
		AwardContent[] cAwardContent = new AwardContent[0], hAwardContent = new AwardContent[0];
		if (awardOutputC != null)
			cAwardContent = (AwardContent[]) awardOutputC.getAwardContentList().toArray(cAwardContent);
		if (awardOutputH != null)
			hAwardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(hAwardContent);
		int limit = 5;
		StringBuffer strb = new StringBuffer();
		for (int i = 0; i < cAwardContent.length && limit > 0; i++, limit--) {
			strb.append(ISOUtil.padLeft(cAwardContent[i].getProgId(), 12, '0'));
		}
		for (int i = 0; i < hAwardContent.length && limit > 0; i++, limit--) {
			strb.append(ISOUtil.padLeft(hAwardContent[i].getProgId(), 12, '0'));
		}
		if (strb.length() > 0) {
			tlv.addHexStr(LMSTag.CampaignID, strb.toString());
		}
	}

	public static void addTagFF53(LMSContext ctx, BerTLV tlv) throws SQLException, TxException {
		logger.debug("addTagFF53:");
		// Each call builds a new TagFF53Action, which adds the tag from the context.
		TagFF53Action ff53 = new TagFF53Action();
		ff53.addTag(ctx, tlv);
	}

	public static boolean isOfflineTxn(String onlineFlag) {
		// Matches "F" or "S" in either case; null and any other value give false.
		if (onlineFlag != null && (onlineFlag.equalsIgnoreCase("F") || onlineFlag.equalsIgnoreCase("S")))
			return true;
		return false;
	}

	/**
	 * Reads the credit and loyalty amounts from the request TLV, treating a missing or empty value
	 * as "0". It stores both in the context along with their difference, the redeem amount.
	 * Example: a loyalty amount of 1000 and a credit amount of 600 give a redeem amount of 400.
	 */
	public static void fillAmt(LMSContext ctx) {
		BerTLV tlv = ctx.getLMSMsg();
		String authAmtStr = tlv.getHexStr(LMSTag.CreditTransactionAmount);
		String lmsAmtStr = tlv.getHexStr(LMSTag.LoyaltyTransactionAmount);
		double authAmt = AmountUtil.amtValue(authAmtStr != null && authAmtStr.length() > 0 ? authAmtStr : "0");
		double lmsAmt = AmountUtil.amtValue(lmsAmtStr != null && lmsAmtStr.length() > 0 ? lmsAmtStr : "0");
		ctx.setLmsAmt(lmsAmt);
		ctx.setAuthAmt(authAmt);
		ctx.setRedeemAmt(Calc.sub(lmsAmt, authAmt));
	}
	
	/**
	 * Maps card statuses "1", "2", "3", "9" and "T" to their Rcode constants. Any other value,
	 * including null, returns "1107", because the comparisons call equals on the constant.
	 */
	public static String getIlligalCardStatusRcode(String cardStatus) {
		if ("1".equals(cardStatus)) {
			return Rcode.ILLIGAL_CARD_STATUS_1;
		} else if ("2".equals(cardStatus)) {
			return Rcode.ILLIGAL_CARD_STATUS_2;
		} else if ("3".equals(cardStatus)) {
			return Rcode.ILLIGAL_CARD_STATUS_3;
		} else if ("9".equals(cardStatus)) {
			return Rcode.ILLIGAL_CARD_STATUS_9;
		} else if ("T".equals(cardStatus)) {
			return Rcode.ILLIGAL_CARD_STATUS_T;	
		}
		return "1107";
	}
}
