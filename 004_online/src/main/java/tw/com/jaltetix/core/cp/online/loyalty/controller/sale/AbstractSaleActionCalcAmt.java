/*
 * Base for sale actions that compute amounts through the host redeem campaign; it supplies no
 * doAction, so concrete subclasses must provide one. callRedeemCampaign builds a RedeemInput from
 * the customer, merchant and merchant-group records already in the context. It asks
 * RedeemCampaignProxy to match a host campaign and returns the filled RedeemOutput, which a
 * subclass can pass to insertPbnld. The amount and quantity scale properties live in the shared
 * RedeemRule, not in fields of this class.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRedeemPbnldInsert;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.CampaignHelper;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RedeemRule;
import tw.com.jaltetix.core.cp.online.loyalty.controller.redeem.RedeemCampaignProxy;
import tw.com.jaltetix.core.cp.online.loyalty.controller.redeem.RedeemPbnldInsert;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;

public abstract class AbstractSaleActionCalcAmt implements IBizAction {
	static private final Logger logger = Logger.getLogger(AbstractSaleActionCalcAmt.class);

	/**
	 * Each instance creates its own collaborators, and the setters below can replace them.
	 */
	private IRedeemPbnldInsert redeemPbnldInsert = new RedeemPbnldInsert();
	private CampaignHelper campaignHelper = new CampaignHelper();
	private RedeemCampaignProxy redeemCampaignProxy = new RedeemCampaignProxy();
	private RedeemRule redeemRule = new RedeemRule();

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		
		return true;
	}

	/**
	 * Fails with rcode 1161 and a TxException whenever the proxy reports no match or throws
	 * anything. A caught exception is logged as a warning and treated like a false result, so a
	 * campaign-side failure reaches callers only as TxException.
	 */
	RedeemOutput callRedeemCampaign(LMSContext ctx) throws SQLException, TxException {	
		TbCustInfo custInfo = ctx.getCustInfo();
		TbMerchInfo merchInfo = ctx.getMerchInfo();
		TbMerchGroupRlnInfo merchGroupRlnInfo = ctx.getMerchGroupRlnInfo();

		RedeemInput redeemInput = getCampaignHelper().fillRedeemInput(ctx, custInfo, merchInfo, merchGroupRlnInfo, 0x200F);
		RedeemOutput redeemOutput = new RedeemOutput();

		boolean bHostCampaign = true;
		try {
			bHostCampaign = this.redeemCampaignProxy.matchHostCampaign(ctx, redeemInput, redeemOutput);
			logger.debug("matchHostCampaign return:" + bHostCampaign);
			logger.debug("campaign Rcode:" + redeemOutput.getRcode());
			logger.debug("redeem output errmsg:" + redeemOutput.getErrMsg());
		} catch (Exception e) {
			bHostCampaign = false;
			logger.warn("call redeem campaign exception.", e);
		}

		if (!bHostCampaign) {
			ctx.setRcode("1161");
			throw new TxException("call campaign error." );
		}		

		String progId = redeemOutput.getProgId();
		logger.debug("redeemOutput.ProgId:" + progId);
		return redeemOutput;
	}

	/**
	 * Delegates to redeemPbnldInsert, so replacing it through the setter changes what this method
	 * writes.
	 */
	protected void insertPbnld(LMSContext ctx, RedeemOutput redeemOutput)
			throws SQLException {
		redeemPbnldInsert.insertRedeemPbnld(ctx, redeemOutput);
	}

	public IRedeemPbnldInsert getRedeemPbnldInsert() {
		return redeemPbnldInsert;
	}
	public void setRedeemPbnldInsert(IRedeemPbnldInsert redeemPbnldInsert) {
		this.redeemPbnldInsert = redeemPbnldInsert;
	}
	
	public CampaignHelper getCampaignHelper() {
		return campaignHelper;
	}
	public void setCampaignHelper(CampaignHelper campaignHelper) {
		this.campaignHelper = campaignHelper;
	}
	public int getAmtScaleM() {
		return redeemRule.getAmtScaleM();
	}
	/**
	 * Writes into the current redeemRule, so a later setRedeemRule call discards this value; set
	 * the rule first, then the scales.
	 */
	public void setAmtScaleM(int amtScaleM) {
		redeemRule.setAmtScaleM(amtScaleM);
	}
	public int getQtyScaleP() {
		return redeemRule.getQtyScaleP();
	}
	public void setQtyScaleP(int qtyScaleP) {
		redeemRule.setQtyScaleP(qtyScaleP);
	}
	public RedeemRule getRedeemRule() {
		return redeemRule;
	}
	public void setRedeemRule(RedeemRule redeemRule) {
		this.redeemRule = redeemRule;
	}
}
