/*
 * Builds an award input from the transaction context when a host mode is set, totals the host
 * bonus amount from the counter redeem or reload lists, lets subclasses adjust the input, and asks
 * the award proxy to match a host campaign. A successful match is stored on the context as the
 * host campaign award; otherwise the context is left as it was. The proxy and helper sit in fields
 * with setters, so both can be swapped before doAction runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.svc.cp.online.SVCContext;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;

/**
 * 取得 Host Campaign
 * 
 */
public class MatchHostCampaign implements IBizAction {
    private final static Logger logger = Logger.getLogger(MatchHostCampaign.class);
    private AwardCampaignProxy awardCampaignProxy = new AwardCampaignProxy();
    private CampaignHelper campaignHelper = new CampaignHelper();

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // The action applies only when the context carries a host mode; doAction repeats the same
        // check before doing any work.
        return ctx.getHostMode() != null;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        AwardOutput awardOutput = new AwardOutput();
        if (ctx.getHostMode() != null) {
            logger.debug("ctx.getHostMode() = " + ctx.getHostMode());

            // The helper combines customer, merchant and merchant-group data into one input; the
            // literal 8807 is passed as it stands.
            AwardInput awardInput = campaignHelper.fillAwardInput(ctx, ctx.getCustInfo(), ctx.getMerchInfo(), ctx.getMerchGroupRlnInfo(), 8807);
            // The bonus amount is set before processInput, so an overriding subclass already sees
            // it.
            setBonusAmt(ctx, awardInput);
            processInput(awardInput, ctx);
            boolean matched = awardCampaignProxy.matchHostCampaign(ctx, awardInput, awardOutput);
            // When nothing matches, the filled award output is dropped and the context's host
            // campaign award is not touched.
            if (matched) {
                ctx.setHostCampaignAward(awardOutput);
            }
        }
    }

    /**
     * Does nothing without host bonus ids. Otherwise it sums the per-slot totals whose position in
     * the issuer's SELF_DEF_SEQ string is not '0'.
     */
    private void setBonusAmt(LMSContext ctx, AwardInput awardInput) throws SQLException {
        if (ctx.getHostBonusId() == null) {
            return;
        } 
        RedeemPointList redeemList[] = ctx.getHostCounterRedeem();
        // The cast through Object treats the context as an SVCContext and throws
        // ClassCastException if the runtime object is not one.
        PointDateList reloadList[] = ((SVCContext) (Object) ctx).getHostCounterReload();
        int len = ctx.getHostBonusId().length;
        String defSeq = null;
        // The definition string is queried only when at least one list has exactly one entry per
        // bonus id.
        if((redeemList != null && redeemList.length == len) || 
                (reloadList != null && reloadList.length == len)) {
            String sqlCmd =
                    "select SELF_DEF_SEQ from TB_BONUS_ISS_DEF where MEM_ID=? and BONUS_BASE=?";
            Vector<String> param = new Vector<String>();
            param.add(ctx.getIssuerInfo().getMemId());
            param.add("H");
            defSeq = DbUtil.getString(sqlCmd, param, ctx.getConnection());
        }
        if(redeemList != null && redeemList.length == len) {
            double bonusAmt = 0;
            // If the definition is missing or its length differs from the bonus count, the amount
            // stays 0 and is still set. Example: definition "101" with redeem sums 5, 7, 3 gives 5
            // + 3 = 8.
            if(defSeq != null && defSeq.length() == len) {
                for(int i = 0; i < len ; i++) {
                    if(defSeq.charAt(i) != '0' && redeemList[i] != null) {
                        bonusAmt = Calc.add(bonusAmt, redeemList[i].sum());
                    }
                }
            }
            awardInput.setBonusAmt(bonusAmt);
        }
        if(reloadList != null && reloadList.length == len) {
            double bonusAmt = 0;
            if(defSeq != null && defSeq.length() == len) {
                for(int i = 0; i < len ; i++) {
                    if(defSeq.charAt(i) != '0' && reloadList[i] != null) {
                        bonusAmt = Calc.add(bonusAmt, reloadList[i].sum());
                    }
                }
            }
            // When both lists match the bonus count, this reload total overwrites the redeem total
            // set above.
            awardInput.setBonusAmt(bonusAmt);
        }
    }

    /**
     * This is an empty hook for subclasses to change the input before matching. It runs after the
     * bonus amount is set.
     */
    protected void processInput(AwardInput awardInput, LMSContext ctx) throws SQLException,
            TxException {}

    public AwardCampaignProxy getAwardCampaignProxy() {
        return awardCampaignProxy;
    }

    public void setAwardCampaignProxy(AwardCampaignProxy awardCampaignProxy) {
        this.awardCampaignProxy = awardCampaignProxy;
    }

    public CampaignHelper getCampaignHelper() {
        return campaignHelper;
    }

    public void setCampaignHelper(CampaignHelper campaignHelper) {
        this.campaignHelper = campaignHelper;
    }



}
