/*
 * Builds sample CampaignInfo records and drives the filler and adapter with them. Each adapter is
 * built on a filler, and each filler is built on one record, so a record has to be complete before
 * the filler is constructed.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.sql.Connection;
import java.sql.SQLException;

public class Samples {

	/**
	 * Fills the card, merchant, terminal, timing and amount fields that the award match calls take
	 * from the filler.
	 */
	public static CampaignInfo makeCampaignInfo() {
		CampaignInfo campaignInfo = new CampaignInfo();
		campaignInfo.setCardNo("1111222233334444");
		campaignInfo.setExpiryDate("20081231");
		campaignInfo.setCalledBy("N");
		campaignInfo.setProgId("");
		campaignInfo.setLmsInvoiceNo("B07001000001");
		campaignInfo.setAcquireId("00000001");
		campaignInfo.setMerchId("000000000000001");
		campaignInfo.setTermId("00000001");
		campaignInfo.setStoreCounterId("");
		campaignInfo.setTransDate("20070920");
		campaignInfo.setTransTime("020000");
		campaignInfo.setPCode("7817");
		campaignInfo.setTxnCode("8807");
		campaignInfo.setCreditAuthCode("123456");
		// Authorised and transaction amounts are both 100.00 and the refund amount is 0.00.
		campaignInfo.setCreditAuthAmt(100.00);
		campaignInfo.setTransAmt(100.00);
		campaignInfo.setRefundAmt(0.00);
		campaignInfo.setTransFrom("B");
		campaignInfo.setOnUs("N");
		campaignInfo.setCurrencyCode("901");
		campaignInfo.setCountryCode("158");
		campaignInfo.setMccCode("0742");
		campaignInfo.setNeedModifyCampaignTable("1");
		return campaignInfo;
	}

	/**
	 * Fills only card, expiry, date, region, customer and account, which is enough for the date
	 * lookup below.
	 */
	public static CampaignInfo makeCampaignInfo2() {
		CampaignInfo campaignInfo = new CampaignInfo();
		campaignInfo.setCardNo("1111222233334444");
		campaignInfo.setExpiryDate("20081231");
		campaignInfo.setTransDate("20070920");
		campaignInfo.setRegionId("00000001");
		campaignInfo.setCustId("custId");
		campaignInfo.setAcctId("acctId");
		return campaignInfo;
	}

	public static void main(String[] args) throws SQLException {
		CampaignInfo campaignInfo = makeCampaignInfo();
		Connection conn = null;
		ICampaignFiller filler = new CampaignFillerImpl(conn, campaignInfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(conn, filler);
		// Chip match and then host match run on the same adapter and filler, in that order.
		adapter.matchAwardChipCampaign();
		adapter.matchAwardHostCampaign();

		CampaignInfo campaignInfo2 = makeCampaignInfo2();
		// A new filler and adapter are built for the second record, because a filler is bound to
		// the record it was constructed with.
		ICampaignFiller filler2 = new CampaignFillerImpl(conn, campaignInfo2);
		ICampaignAdapter adapter2 = new CampaignAdapterImpl(conn, filler2);
		adapter2.getPointSdateEdateInfo("1100000001", "C");
	}
}
