/*
 * Wraps RedeemExtend.matchHostCampaign, passing it the context's database connection, and records
 * on the context how long the match took.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import tw.com.jaltetix.core.campaign.RedeemExtend;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public class RedeemCampaignProxy {

	/**
	 * 檢查消費積點任務
	 * @param ctx
	 * @param redeemInput
	 * @param redeemOutput
	 * @return 是否符合 host campaign
	 * @throws Exception
	 */
	public boolean matchHostCampaign(LMSContext ctx, RedeemInput redeemInput, RedeemOutput redeemOutput) throws Exception {

		boolean ret = false;
		RedeemExtend redeemExtend = new RedeemExtend();

		// Holds the start time. After the call, the difference is stored as elapsed milliseconds
		// via setTimeRedeemHostCampaign; if the match throws, no time is recorded.
		long timediff = System.currentTimeMillis();
		
		ret = redeemExtend.matchHostCampaign(ctx.getConnection(),redeemInput, redeemOutput);

		ctx.setTimeRedeemHostCampaign( System.currentTimeMillis()-timediff );
		
		return ret;
	}
}
