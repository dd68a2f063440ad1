/*
 * Computes a sale amount that may be partly paid with bonus points held on the host. doAction
 * first asks the redeem campaign for an allocation through hostCounterRedeem7617, which acts only
 * in host mode. On approval it spreads the campaign's redeem amount over the card's host point
 * balances via redeemCampaign7617 and applies the campaign flag when points fall short. An
 * approved result is recorded with insertPbnld, and calcAmt then subtracts chip and host
 * redemptions from the FF2B amount to get the authorized amount, rejecting the sale when that goes
 * negative.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.BonusAmtRatio;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;

public class SaleActionCalcAmt7617 extends AbstractSaleActionCalcAmt {
    private static final Logger logger = Logger.getLogger(SaleActionCalcAmt7617.class);

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        RedeemOutput redeemOutput = hostCounterRedeem7617(ctx);
        // hostCounterRedeem7617 returns null outside host mode and may return an unapproved
        // output, so approval is checked again before insertPbnld.
        if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y")) {
            insertPbnld(ctx, redeemOutput);
        }

        // calcAmt runs whether or not a campaign matched; without a host redemption it still
        // counts the chip redemption.
        calcAmt(ctx);
    }
    
    /**
     * Example: an FF2B amount of 1000, a chip redemption of 200 and host redemptions of 300 give
     * redeemAmt 500 and authAmt 500; a total redemption of 1200 would give -200 and reject with
     * 1210.
     */
    protected void calcAmt(LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();

        double redeemAmt = 0.0;
        double lmsAmt = 0.0;
        double authAmt = 0.0;

        if (ctx.getChipCounterRedeem() != null) {
            redeemAmt = Calc.add(redeemAmt, ctx.getChipCounterRedeem().sumAmt());
            logger.debug("chip redeemAmt:"+ctx.getChipCounterRedeem().sumAmt());
        }

        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
        // A null array and null slots are skipped; a slot stays null for bonus ids that had no
        // positive balance entry walked.
        for (int i = 0; hostCounterRedeem != null && i < hostCounterRedeem.length; i++) {
            if (hostCounterRedeem[i] != null) {
                redeemAmt = Calc.add(redeemAmt, hostCounterRedeem[i].sumAmt());
                logger.debug("host["+i+"] redeemAmt:"+hostCounterRedeem[i].sumAmt());
            }
        }

        String amt = tlv.getHexStr(0xFF2B);
        amt = amt != null ? amt : "0";
        lmsAmt = AmountUtil.amtValue(amt);

        authAmt = Calc.sub(lmsAmt, redeemAmt);
        // The context setters come after this check, so a rejected sale leaves the earlier redeem,
        // LMS and authorized amounts in the context.
        if (authAmt < 0) {
            ctx.setRcode("1210");
            throw new TxException("authAmt < 0");
        }
        ctx.setRedeemAmt(redeemAmt);
        ctx.setLmsAmt(lmsAmt);
        ctx.setAuthAmt(authAmt);
    }

    /**
     * Returns null without calling the campaign when no host mode is set. Otherwise it returns the
     * campaign output even when that output is null or unapproved, after passing it to the
     * matching or the no-match handler.
     */
    protected RedeemOutput hostCounterRedeem7617(LMSContext ctx) throws SQLException, TxException {
        if (ctx.getHostMode() == null) {
            return null;
        }

        RedeemOutput redeemOutput = callRedeemCampaign(ctx);

        if (redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y")) {
            matchRedeemCampaign7617(ctx, redeemOutput);
        } else {
            this.noMatchRedeemCampaign7617(ctx, redeemOutput);
        }
        return redeemOutput;
    }

    /**
     * Acts only on a shortfall, when the allocation reports not enough. The campaign flag then
     * decides: 1 keeps the partial allocation, 2 clears it and rejects with 1206, 3 clears it and
     * lets the sale continue with no host redemption, and any other number clears it and rejects
     * with 1207. A non-numeric flag makes Integer.parseInt throw NumberFormatException, which is
     * not caught here.
     */
    protected void matchRedeemCampaign7617(LMSContext ctx, RedeemOutput redeemOutput) throws TxException {
        boolean finish = redeemCampaign7617(redeemOutput, ctx);
        if (finish == false) {
            int flag = 1;
            String redeemCampaignFlag = redeemOutput.getRedeemCampaignFlag();
            flag = Integer.parseInt(redeemCampaignFlag);
            switch (flag) {
                case 1: {
                    break;
                }
                case 2: {
                    ctx.setHostCounterRedeem(null);
                    ctx.setRcode("1206");
                    throw new TxException("redeem not enough reject with flag=2");
                }
                case 3: {
                    ctx.setHostCounterRedeem(null);
                    break;
                }
                default: {
                    ctx.setHostCounterRedeem(null);
                    ctx.setRcode("1207");
                    throw new TxException("undefine flag with redeem flag");
                }
            }
        }
    }



    
    /**
     * Allocates the campaign's redeem amount over host point balances and reports whether the
     * allocation was enough. The result array is sized by LMSContext.getMaxPoint() and placed on
     * the context before any work, so an earlier host allocation is replaced even when nothing is
     * allocated. The result is false when approval is not "Y", when the redeem amount is not
     * positive, or when the rule is never called.
     */
    protected boolean redeemCampaign7617(RedeemOutput redeemOutput, LMSContext ctx) throws TxException {
        RedeemPointList[] hostCounterRedeem = new RedeemPointList[LMSContext.getMaxPoint()];
        ctx.setHostCounterRedeem(hostCounterRedeem);
        boolean isEnough = false;
        
        double redeemAmt = redeemOutput.getRedeemAmt();

        if (redeemOutput.getRedeemApproval().equals("Y") && redeemAmt > 0) {
            List<BonusAmtRatio> list = redeemOutput.getBonusAmtRatio();
            BonusAmtRatio bonusAmtRatio = null;
            String pointCouponId = null;
            
            PointDateList[] hostCounterBal = ctx.getHostCounterBal();
            String[] hostBonusId = ctx.getHostBonusId();
            
            for (int i = 0; i < list.size(); i++) {
                bonusAmtRatio = list.get(i);
                pointCouponId = bonusAmtRatio.getPointCouponId();
                // Each ratio's point coupon id must be one of the host bonus ids; its index picks
                // both the balance list to draw from and the slot in the result array. An unknown
                // id rejects with 1205.
                int index = ArraysUtil.find(hostBonusId, pointCouponId);
                if (index < 0) {
                    ctx.setRcode("1205");
                    throw new TxException("undefine point with pointCouponId=" + pointCouponId);
                }

                RedeemPoint redeemPoint = null;
                String type = bonusAmtRatio.getPointMultiplePercent();
                double pointN = bonusAmtRatio.getPointMultipleBasis();
                double pointM = bonusAmtRatio.getPointMultipleVal();
                double percent = bonusAmtRatio.getPointPercentVal();
                double sumBal = hostCounterBal[index].sum();//目前可扺現之點數
                /**紅利可兌抵金額**/
                double remainRedeemBal = sumBal;
                double remainRedeemBalAmt = 0;
                // M turns whole blocks of pointN points into pointM of amount; the casts make
                // these integer divisions, so pointN and pointM must be non-zero once truncated.
                // Example: balance 1050, pointN 100 and pointM 10 give 1000 usable points worth
                // 100; if redeemAmt is 75, the amount drops to 70 and the points to 700.
                if (type.equals("M")){
                    remainRedeemBal = (int)sumBal/(int)pointN*pointN;
                    remainRedeemBalAmt = remainRedeemBal*pointM/pointN;
                    if (remainRedeemBalAmt > redeemAmt){
                        remainRedeemBalAmt = (int)redeemAmt/(int)pointM*pointM;
                        remainRedeemBal = (int)remainRedeemBalAmt/(int)pointM*pointN;
                    }
                }else if (type.equals("P")){
                    remainRedeemBal = sumBal;
                    remainRedeemBalAmt = Calc.mul(sumBal,percent);
                    remainRedeemBalAmt = Calc.div(remainRedeemBalAmt,100.0,8);
                }

                StringBuffer debug = new StringBuffer();
                if (type.equals("M")){
                    debug.append(String.format("[M]: ponitN=%s,pointM=%s,",pointN,pointM));
                }else if (type.equals("P")){
                    debug.append(String.format("[P]: percent=%s,",percent));
                }
                debug.append(String.format("redeemAmt=%s,Bal[%s]Size=%s,remainRedeemBal=%s,remainRedeemBalAmt=%s",redeemAmt,index,hostCounterBal[index].size(),remainRedeemBal,remainRedeemBalAmt));
                logger.debug(debug.toString());

                double bal = 0;
                // Walks the balance entries in list order, skipping non-positive ones, until
                // redeemAmt reaches zero or the rule reports enough. Each entry's expiry date goes
                // on its RedeemPoint, and the points and amount read back below come from the rule
                // call.
                for (int idx = 0; redeemAmt > 0 && idx < hostCounterBal[index].size(); idx++) {
                    bal = hostCounterBal[index].get(idx).getPoint();
                    if (bal <= 0) {
                        continue;
                    }
                    redeemPoint = new RedeemPoint();
                    redeemPoint.setEdate(hostCounterBal[index].get(idx).getEdate());
                    if (type.equals("M")){
                        isEnough = getRedeemRule().calcCampaignPointM(pointN, pointM, remainRedeemBal ,remainRedeemBalAmt , bal, redeemPoint);
                    }else if (type.equals("P")){
                        isEnough = getRedeemRule().calcCampaignP(percent, remainRedeemBal, redeemAmt, bal, redeemPoint);
                    }

                    // The slot is created on the first positive entry, even if that call allocates
                    // no points.
                    if (hostCounterRedeem[index] == null) {
                        hostCounterRedeem[index] = new RedeemPointList();
                    }

                    // Each allocation is deducted from redeemAmt, from the remaining amount and
                    // from the remaining points, so the rule call for the next entry sees only
                    // what is left.
                    if (redeemPoint.getPoint() > 0) {
                        hostCounterRedeem[index].add(redeemPoint);
                        logger.debug(type+" hostCounterRedeem["+index+"]["+idx+"]:"+redeemPoint);
                        redeemAmt = Calc.sub(redeemAmt, redeemPoint.getAmt());
                        remainRedeemBalAmt = Calc.sub(remainRedeemBalAmt, redeemPoint.getAmt());
                        remainRedeemBal = Calc.sub(remainRedeemBal,redeemPoint.getPoint());
                        logger.debug("redeemAmt:"+redeemAmt);
                    }
                    // isEnough holds the latest rule result. The break ends only this balance
                    // list; later ratios then run with the reduced redeemAmt and skip their walk
                    // once it reaches zero, while isEnough keeps its value.
                    if (isEnough) {
                        break;
                    }
                }
            }
        }
        logger.debug("isEnough:"+isEnough);
        return isEnough;
    }
    
    /**
     * Hook for a null or unapproved campaign output; here it only logs, leaving hostCounterRedeem
     * as it was.
     */
    protected void noMatchRedeemCampaign7617(LMSContext ctx, RedeemOutput redeemOutput) throws TxException {
    	logger.debug("no match redeem campaign 7617");
    }
}
