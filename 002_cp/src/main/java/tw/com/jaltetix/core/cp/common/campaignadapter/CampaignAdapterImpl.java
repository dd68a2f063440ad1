/*
 * Feeds the data an ICampaignFiller supplies to the award, redeem and offline award engines,
 * passing them the connection given at construction. Most methods ask the filler for their input,
 * create a fresh AwardExtend, RedeemExtend or OfflineAwardExtend, and delegate one call to it. No
 * engine object outlives a call, so the only state shared between methods is the connection and
 * the filler. Matching methods return a new output object that was handed to the engine, while
 * reversal, cancel and refund methods return the engine's boolean as is. The start/end date
 * lookups read the bonus from TB_BONUS to choose the point or coupon routine.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.Award;
import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.campaign.Redeem;
import tw.com.jaltetix.core.campaign.RedeemExtend;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.ol.campaign.OfflineAward;
import tw.com.jaltetix.ol.campaign.OfflineAwardExtend;
import tw.com.jaltetix.ol.campaign.OfflineAwardInput;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;

public class CampaignAdapterImpl implements ICampaignAdapter
{
	/** 資料庫連接 */
	protected Connection conn = null;

	/** 內部資料 */
	protected ICampaignFiller filler = null;

	/**
	 * 建構子
	 * 
	 * @param conn
	 *            資料庫連接
	 * @param filler
	 *            內部資料
	 */
	public CampaignAdapterImpl(Connection conn, ICampaignFiller filler)
	{
		// Both are stored as given and used by every method. Nothing in this class commits, closes
		// or checks the connection, so its transaction stays under the caller's control.
		this.conn = conn;
		this.filler = filler;
	}

	public AwardOutput matchAwardChipCampaign() throws SQLException
	{
		// Defaults to skipping the engine when the campaign info has no chip bonus base.
		return matchAwardChipCampaign(false);
	}

	public AwardOutput matchAwardChipCampaign(boolean alwaysCall) throws SQLException
	{
		AwardInput awardInput = filler.getAwardInput();
		AwardOutput awardOutput = new AwardOutput();

		Award award = new AwardExtend();

		// With alwaysCall false and no chip bonus base, the engine is not called and an untouched
		// AwardOutput is returned; with alwaysCall true, the engine is called regardless.
		if (alwaysCall || filler.getCampaignInfo().getChipBonusBase() != null)
		{
			award.matchChipCampaign(conn, awardInput, awardOutput);
		}

		return awardOutput;
	}

	public AwardOutput matchAwardHostCampaign() throws SQLException
	{
		return matchAwardHostCampaign(false);
	}

	public AwardOutput matchAwardHostCampaign(boolean alwaysCall) throws SQLException
	{
		AwardInput awardInput = filler.getAwardInput();
		AwardOutput awardOutput = new AwardOutput();

		Award award = new AwardExtend();

		// Same rule as chip matching, but keyed on the host bonus base.
		if (alwaysCall || filler.getCampaignInfo().getHostBonusBase() != null)
		{
			award.matchHostCampaign(conn, awardInput, awardOutput);
		}

		return awardOutput;
	}

	/**
	 * This and the award cancel and refund methods below differ only in the engine call. Each
	 * reads the original transaction info from the filler and returns the engine's boolean without
	 * turning false into an exception.
	 */
	public boolean awardSaleReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.saleReversal(conn, originalTransactionInfo);
	}

	public boolean awardCancelReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.cancelReversal(conn, originalTransactionInfo);
	}

	public boolean awardRefundReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.refundReversal(conn, originalTransactionInfo);
	}

	public boolean awardRefundCancelReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.refundCancelReversal(conn, originalTransactionInfo);
	}

	public boolean awardCancel() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.cancel(conn, originalTransactionInfo);
	}

	public boolean awardRefund() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.refund(conn, originalTransactionInfo);
	}

	public boolean awardRefundCancel() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Award award = new AwardExtend();
		return award.refundCancel(conn, originalTransactionInfo);
	}

	public AwardOutput matchAwardOfflineCampaign() throws SQLException
	{
		// Unlike chip and host matching, offline matching has no bonus base check and always calls
		// the engine.
		OfflineAwardInput offlineAwardInput = filler.getOfflineAwardInput();
		AwardOutput awardOutput = new AwardOutput();
		OfflineAward offlineAward = new OfflineAwardExtend();
		offlineAward.matchOfflineCampaign(conn, offlineAwardInput, awardOutput);

		return awardOutput;
	}

	/**
	 * Offline cancel, refund and refund-cancel follow the same delegation pattern, each through a
	 * new OfflineAwardExtend.
	 */
	public boolean awardOfflineCancel() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		OfflineAward offlineAward = new OfflineAwardExtend();
		return offlineAward.offlineCancel(conn, originalTransactionInfo);
	}

	public boolean awardOfflineRefund() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		OfflineAward offlineAward = new OfflineAwardExtend();
		return offlineAward.offlineRefund(conn, originalTransactionInfo);
	}

	public boolean awardOfflineRefundCancel() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		OfflineAward offlineAward = new OfflineAwardExtend();
		return offlineAward.offlineRefundCancel(conn, originalTransactionInfo);
	}

	public RedeemOutput matchRedeemHostCampaign() throws SQLException
	{
		RedeemInput redeemInput = filler.getRedeemInput();
		RedeemOutput redeemOutput = new RedeemOutput();

		Redeem redeem = new RedeemExtend();

		try
		{
			// Only a present host bonus base triggers redeem matching; there is no alwaysCall
			// overload for redeem.
			if (filler.getCampaignInfo().getHostBonusBase() != null)
			{
				redeem.matchHostCampaign(conn, redeemInput, redeemOutput);
			}

			return redeemOutput;
		}
		catch (Exception ignore)
		{
			// Any exception from the filler or the engine, runtime ones included, is rethrown as
			// an SQLException that carries only the message; the original exception is not
			// attached as its cause.
			throw new SQLException(ignore.getMessage());
		}
	}

	/**
	 * Redeem-side counterparts of the award reversal, cancel and refund methods, each delegating
	 * to a new RedeemExtend.
	 */
	public boolean redeemSaleReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.saleReversal(conn, originalTransactionInfo);
	}

	public boolean redeemCancelReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.cancelReversal(conn, originalTransactionInfo);
	}

	public boolean redeemRefundReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.refundReversal(conn, originalTransactionInfo);
	}

	public boolean redeemRefundCancelReversal() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.refundCancelReversal(conn, originalTransactionInfo);
	}

	public boolean redeemCancel() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.cancel(conn, originalTransactionInfo);
	}

	public boolean redeemRefund() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.refund(conn, originalTransactionInfo);
	}

	public boolean redeemRefundCancel() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.refundCancel(conn, originalTransactionInfo);
	}

	/**
	 * Delegates to RedeemExtend with the original transaction info and returns its result
	 * unchanged.
	 */
	public boolean redeemCopyInquiryPbnldAsPbnld() throws SQLException
	{
		OriginalTransactionInfo originalTransactionInfo = filler.getOriginalTransactionInfo();
		Redeem redeem = new RedeemExtend();
		return redeem.copyInquiryPbnldAsPbnld(conn, originalTransactionInfo);
	}

	public SdateEdateInfo getSdateEdateInfo(String bonusId, String balanceType) throws SQLException
	{
		// The bonus nature decides the routine: "P" goes to the point date lookup, "C" to the
		// coupon lookup, and any other value throws IllegalArgumentException naming the bonus id.
		TbBonusInfo bonus = new TbBonusMgr(conn).querySingle(bonusId);

		if ("P".equals(bonus.getBonusNature()))
		{
			return getPointSdateEdateInfo(bonusId, balanceType);
		}
		else if ("C".equals(bonus.getBonusNature()))
		{
			return getCouponSdateEdateInfo(bonusId, balanceType);
		}
		else
		{
			throw new IllegalArgumentException("invalid bonus id:" + bonusId);
		}
	}

	public SdateEdateInfo getPointSdateEdateInfo(String bonusId, String balanceType) throws SQLException
	{
		// The filler builds the info for this bonus and balance type, and the engine receives it
		// along with an empty AwardInput. The same object is returned after the call.
		SdateEdateInfo sdateEdateInfo = filler.getSdateEdateInfo(bonusId, balanceType);

		Award award = new AwardExtend();

		boolean ret = award.getPointSdateEdate(new AwardInput(), sdateEdateInfo, conn);
		if (!ret)
		{
			// A false result from the engine becomes an SQLException here, unlike in the
			// four-argument overloads.
			throw new SQLException("call Award.getPointSdateEdate() return false!");
		}

		return sdateEdateInfo;
	}

	public SdateEdateInfo getCouponSdateEdateInfo(String bonusId, String balanceType) throws SQLException
	{
		// Same flow as the point lookup above, using the coupon date routine and its own exception
		// message.
		SdateEdateInfo sdateEdateInfo = filler.getSdateEdateInfo(bonusId, balanceType);

		Award award = new AwardExtend();

		boolean ret = award.getCouponSdateEdate(new AwardInput(), sdateEdateInfo, conn);
		if (!ret)
		{
			throw new SQLException("call Award.getCouponSdateEdate() return false!");
		}

		return sdateEdateInfo;
	}

	/**
	 * 由自已判斷bonusNature，進而呼叫getPointSdateEdateInfo()或getCouponSdateEdateInfo()
	 */
	public SdateEdateInfo getSdateEdateInfo(String bonusId, String balanceType, String bonusSdate, String bonusEdate) throws SQLException
	{
		// Same dispatch as the two-argument form, but the caller's start and end dates are passed
		// through to the filler.
		TbBonusInfo bonus = new TbBonusMgr(conn).querySingle(bonusId);

		if ("P".equals(bonus.getBonusNature()))
		{
			return getPointSdateEdateInfo(bonusId, balanceType, bonusSdate, bonusEdate);
		}
		else if ("C".equals(bonus.getBonusNature()))
		{
			return getCouponSdateEdateInfo(bonusId, balanceType, bonusSdate, bonusEdate);
		}
		else
		{
			throw new IllegalArgumentException("invalid bonus id:" + bonusId);
		}
	}

	public SdateEdateInfo getCouponSdateEdateInfo(String bonusId, String balanceType, String bonusSdate, String bonusEdate) throws SQLException
	{
		// The filler builds the info from the caller's dates. It goes to the coupon routine with
		// an empty AwardInput and is returned as the same object.
		SdateEdateInfo sdateEdateInfo = filler.getSdateEdateInfo(bonusId, balanceType, bonusSdate, bonusEdate);

		Award award = new AwardExtend();

		// return value is not checked here
		award.getCouponSdateEdate(new AwardInput(), sdateEdateInfo, conn);

		return sdateEdateInfo;
	}

	public SdateEdateInfo getPointSdateEdateInfo(String bonusId, String balanceType, String bonusSdate, String bonusEdate) throws SQLException
	{
		// Point counterpart of the method above, using the point date routine.
		SdateEdateInfo sdateEdateInfo = filler.getSdateEdateInfo(bonusId, balanceType, bonusSdate, bonusEdate);

		Award award = new AwardExtend();

		// return value is not checked here
		award.getPointSdateEdate(new AwardInput(), sdateEdateInfo, conn);

		return sdateEdateInfo;
	}
}
