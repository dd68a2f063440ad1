/*
 * Supplies the inputs a campaign adapter reads: the base CampaignInfo, award, redeem and
 * offline-award inputs, and the original transaction's info. In Samples an implementation is built
 * from a Connection and a CampaignInfo, so each getter derives its result from that one record.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.ol.campaign.OfflineAwardInput;

/**
 * 填入活動方案需要的參數
 * 
 */
public interface ICampaignFiller {

	public CampaignInfo getCampaignInfo() throws SQLException;

	public AwardInput getAwardInput() throws SQLException;

	public RedeemInput getRedeemInput() throws SQLException;

	public OfflineAwardInput getOfflineAwardInput() throws SQLException;

	public OriginalTransactionInfo getOriginalTransactionInfo()
			throws SQLException;

	/**
	 * Same signatures as the adapter's date lookups, so an adapter can pass those calls through.
	 */
	public SdateEdateInfo getSdateEdateInfo(String progId, String category)
			throws SQLException;

	public SdateEdateInfo getSdateEdateInfo(String progId, String category,
			String point, String cash) throws SQLException;
	
}
