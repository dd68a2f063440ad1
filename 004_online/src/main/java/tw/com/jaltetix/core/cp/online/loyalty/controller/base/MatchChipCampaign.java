/*
 * Matches the transaction against chip card campaigns and stores the outcome on the context.
 * doActionTest limits this to chip mode. doAction first builds the award input through
 * CampaignHelper. It then sets the bonus amount from the chip counter redeem and reload areas and
 * lets subclasses adjust the input through processInput. Finally it asks AwardCampaignProxy for
 * the match. A failed match sets a result code and throws. Otherwise the award output is stored as
 * the chip campaign award.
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
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.svc.cp.online.SVCContext;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;

/**
 * 比對晶片卡活動，比對結果存入 ctx 的 chipCampaignAward。
 */
public class MatchChipCampaign implements IBizAction {

    private final static Logger logger = Logger.getLogger(MatchChipCampaign.class);

    /**
     * Both collaborators have setters, so a caller can replace the proxy or the helper; doAction
     * always uses the current field values.
     */
    private AwardCampaignProxy awardCampaignProxy = new AwardCampaignProxy();

    private CampaignHelper campaignHelper         = new CampaignHelper();

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if (ctx.getChipMode() != null)
            return true;

        return false;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");

        AwardOutput awardOutputC = new AwardOutput(); // 包含有匹配到的活動
        if (ctx.getChipMode() != null) {
            logger.debug("ctx.getChipMode() = " + ctx.getChipMode());
            AwardInput awardInputC = campaignHelper.fillAwardInput(ctx, ctx.getCustInfo(), ctx.getMerchInfo(), ctx.getMerchGroupRlnInfo(), 8807);

            // 計算抵用/加值點數金額並設到 awardInputC
            this.setBonusAmt(ctx, awardInputC);

            this.processInput(awardInputC, ctx);

            // The proxy fills awardOutputC in place; on false, the output's own rcode is used when
            // present, otherwise "1141".
            boolean matched = awardCampaignProxy.matchChipCampaign(ctx, awardInputC, awardOutputC);
            if (matched == false) {
                ctx.setRcode(awardOutputC.getRcode() == null ? "1141" : awardOutputC.getRcode());
                throw new TxException("call AwardExtend.matchChipCampaign return error.");
            }

            // A negative content count only sets rcode "1141" without throwing, and the output is
            // still stored below.
            if (awardOutputC.getAwardContentCnt() < 0) {
                ctx.setRcode("1141");
            }

            ctx.setChipCampaignAward(awardOutputC); // 中獎的結果
        }
    }

    /**
     * 依 counterRedeem 與 counterReload 計算點數金額，設定到 awardInputC。
     * @param ctx
     * @param awardInputC
     * @throws SQLException
     */
    private void setBonusAmt(LMSContext ctx, AwardInput awardInputC) throws SQLException {

        // Without chip bonus ids, the bonus amount on the input is left untouched.
        if (ctx.getChipBonusId() == null)
            return;

        RedeemPointsArea rpa = ctx.getChipCounterRedeem();
        PointsDatesArea pda = ((SVCContext) ctx).getChipCounterReload();

        int len = ctx.getChipBonusId().length;
        String defSeq = null;
        // for counter reload and redeem---------------------------------------
        if ((rpa != null && !rpa.isEmpty()) || (pda != null && !pda.isEmpty())) {
            String sqlCmd = "select SELF_DEF_SEQ from TB_BONUS_ISS_DEF where MEM_ID=? and BONUS_BASE=?";
            Vector<String> param = new Vector<String>();
            param.add(ctx.getIssuerInfo().getMemId());
            param.add("C");
            defSeq = DbUtil.getString(sqlCmd, param, ctx.getConnection());
        }
        if (rpa != null && !rpa.isEmpty()) {
            double bonusAmt = 0;
            // Only positions whose character is not '0' are summed. For example, defSeq "1010"
            // with amounts 100, 20, 30 and 5 gives 100 + 30 = 130. A missing sequence or one whose
            // length differs from the bonus id count leaves the amount at 0.
            if (defSeq != null && defSeq.length() == len) {
                for (int i = 0; i < len; i++) {
                    if (defSeq.charAt(i) != '0') { // SELF_DEF_SEQ 為 '0' 的點數不計入
                        bonusAmt = Calc.add(bonusAmt, rpa.getAmt(i));
                    }
                }
            }
            awardInputC.setBonusAmt(bonusAmt);
        }

        if (pda != null && !pda.isEmpty()) {
            double bonusAmt = 0;
            if (defSeq != null && defSeq.length() == len) {
                for (int i = 0; i < len; i++) {
                    if (defSeq.charAt(i) != '0') {
                        bonusAmt = Calc.add(bonusAmt, pda.getPoint(i));
                    }
                }
            }
            // This runs after the redeem block, so when both areas are non-empty the reload sum
            // overwrites the redeem sum.
            awardInputC.setBonusAmt(bonusAmt);
        }
    }

    /**
     * 供子類別調整活動輸入，預設不做任何事。
     * @param awardInputC
     * @param ctx 
     * @throws SQLException
     * @throws TxException
     */
    protected void processInput(AwardInput awardInputC, LMSContext ctx) throws SQLException, TxException {}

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
