/*
 * Declares the campaign operations a transaction flow calls: matching award campaigns in chip,
 * host and offline forms, matching redeem campaigns in host form, and the reversal, cancel, refund
 * and refund-cancel steps for each. The match, reversal and cancel methods take no arguments, so
 * an implementation must already hold the transaction data. In Samples that data comes from an
 * ICampaignFiller handed to the constructor with a Connection. Every method declares SQLException,
 * so callers must handle database failures on any call.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.campaign.SdateEdateInfo;

public interface ICampaignAdapter {
	public AwardOutput matchAwardChipCampaign() throws SQLException;

	/**
	 * Same match as the no-argument form, with a flag that selects whether points are registered
	 * automatically.
	 */
	public AwardOutput matchAwardChipCampaign(boolean autoRegisterPoint)
			throws SQLException;

	public AwardOutput matchAwardHostCampaign() throws SQLException;

	public AwardOutput matchAwardHostCampaign(boolean autoRegisterPoint)
			throws SQLException;

	/**
	 * Reversal and cancel methods report their result only as a boolean, so callers get no detail
	 * on why one returned false.
	 */
	public boolean awardSaleReversal() throws SQLException;

	public boolean awardCancelReversal() throws SQLException;

	public boolean awardRefundReversal() throws SQLException;

	public boolean awardRefundCancelReversal() throws SQLException;

	public boolean awardCancel() throws SQLException;

	public boolean awardRefund() throws SQLException;

	public boolean awardRefundCancel() throws SQLException;

	public AwardOutput matchAwardOfflineCampaign() throws SQLException;

	public boolean awardOfflineCancel() throws SQLException;

	public boolean awardOfflineRefund() throws SQLException;

	public boolean awardOfflineRefundCancel() throws SQLException;

	public RedeemOutput matchRedeemHostCampaign() throws SQLException;

	public boolean redeemSaleReversal() throws SQLException;

	public boolean redeemCancelReversal() throws SQLException;

	public boolean redeemRefundReversal() throws SQLException;

	public boolean redeemRefundCancelReversal() throws SQLException;

	public boolean redeemCancel() throws SQLException;

	public boolean redeemRefund() throws SQLException;

	public boolean redeemRefundCancel() throws SQLException;

	/**
	 * Called by this name as it stands; it takes no arguments and returns only a boolean.
	 */
	public boolean redeemCopyInquiryPbnldAsPbnld() throws SQLException;

	/**
	 * Looks up start and end date info for a program id and category; the point and coupon
	 * variants follow the same signature.
	 */
	public SdateEdateInfo getSdateEdateInfo(String progId, String category)
			throws SQLException;

	public SdateEdateInfo getPointSdateEdateInfo(String progId, String category)
			throws SQLException;

	public SdateEdateInfo getCouponSdateEdateInfo(String progId, String category)
			throws SQLException;

	/**
	 * Overload that adds point and cash values, passed as strings rather than numbers.
	 */
	public SdateEdateInfo getSdateEdateInfo(String progId, String category,
			String point, String cash) throws SQLException;

	public SdateEdateInfo getPointSdateEdateInfo(String progId,
			String category, String point, String cash) throws SQLException;

	public SdateEdateInfo getCouponSdateEdateInfo(String progId,
			String category, String point, String cash) throws SQLException;
}
