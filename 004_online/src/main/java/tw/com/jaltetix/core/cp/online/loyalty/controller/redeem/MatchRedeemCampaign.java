/*
 * Runs a host coupon redeem against the host redeem campaign and turns an approved result into
 * point deductions, one for each balance entry used. doAction calls callRedeemCampaign, which
 * either returns a filled RedeemOutput or throws. An approved output goes to matchRedeemCampaign.
 * It has redeemCampaign walk the campaign's point types and the card's balances and fill a
 * per-type redeem array. It then uses the campaign flag to decide whether a short redeem is kept,
 * cleared or rejected. The redeem record is written through the IRedeemPbnldInsert only when that
 * step finishes without throwing and the approval is "Y". The four collaborators are fields with
 * setters, so they can be replaced before doAction runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.BonusAmtRatio;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRedeemPbnldInsert;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.CampaignHelper;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RedeemRule;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;

/**
 * Calls the host redeem campaign for a host coupon redeem, applies an approved result to the card's
 * point balances and fills ctx's host counter redeem list per point type.
 */
public class MatchRedeemCampaign implements IBizAction
{
    private static final Logger logger = Logger.getLogger(MatchRedeemCampaign.class);
    
    /**
     * Default collaborators. campaignHelper and redeemRule are read through their getters, so
     * overriding those getters changes what is used. redeemCampaignProxy and redeemPbnldInsert are
     * used directly by field.
     */
    private IRedeemPbnldInsert redeemPbnldInsert = new RedeemPbnldInsert();
    private CampaignHelper campaignHelper = new CampaignHelper();
    private RedeemCampaignProxy redeemCampaignProxy = new RedeemCampaignProxy();
    private RedeemRule redeemRule = new RedeemRule();
    
    /**
     * The action applies only when the message carries a host coupon redeem and a host mode is
     * set; if either is null, the action is skipped.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
    {
        if(ctx.getEdcHostCouponRedeem() == null || ctx.getHostMode() == null)
            return false;
        else
            return true;
    }
    public void doAction(AbstractController ctrl, LMSContext ctx)
    throws SQLException, TxException
    {
        logger.debug("doAction");
        // callRedeemCampaign returns a filled output or throws, so the branching below runs only
        // after the campaign has answered.
        RedeemOutput redeemOutput = callRedeemCampaign(ctx);
        if(redeemOutput != null)
        {
            if(redeemOutput.getRedeemApproval().equals("Y"))
                matchRedeemCampaign(ctx, redeemOutput);
            else
                noMatchRedeemCampaign(ctx, redeemOutput);
        }
        // The insert comes after matchRedeemCampaign, so a flag 2 or unknown-flag rejection, which
        // throws there, writes no record. Flags 1 and 3 still reach the insert.
        if(redeemOutput != null && redeemOutput.getRedeemApproval().equals("Y"))
            insertPbnld(ctx, redeemOutput);
    }

    protected void matchRedeemCampaign(LMSContext ctx, RedeemOutput redeemOutput)
    throws TxException
    {
        // redeemCampaign returns true only when the last rule call reported the amount covered;
        // any shortfall is settled by the campaign flag below.
        boolean finish = redeemCampaign(redeemOutput, ctx);
        
        if(!finish)
        {
            int flag = 1;
            // A flag that is not a decimal integer makes parseInt throw NumberFormatException,
            // which is unchecked and is not turned into a TxException.
            flag = Integer.parseInt(redeemOutput.getRedeemCampaignFlag());

            switch(flag)
            {
                // 兌換點數不足活動條件, 保留已兌換的點數
                case 1 :
                    // Flag 1 keeps whatever partial entries redeemCampaign already placed in the
                    // host counter redeem array.
                    break;

                // 兌換點數不足活動條件, 清除兌換資料並拒絕交易
                case 2 :
                    // The redeem data is cleared before the throw, so no partial deduction is left
                    // in ctx.
                    ctx.setHostCounterRedeem(null);
                    ctx.setRcode("1206");
                    throw new TxException("redeem not enough reject with flag=2");

                // 兌換點數不足活動條件, 清除兌換資料
                case 3 :
                    ctx.setHostCounterRedeem(null);
                    break;

                default :
                    ctx.setHostCounterRedeem(null);
                    ctx.setRcode("1207");
                    throw new TxException("undefine flag with redeem flag");
            }
        }
    }

    /**
     * Spreads the output's redeem amount over the campaign's point types in list order. Within
     * each type it spreads the amount over the card's balance entries in their stored order. Each
     * deduction is recorded as a RedeemPoint in the slot at that type's index in hostBonusId.
     */
    protected boolean redeemCampaign(RedeemOutput redeemOutput, LMSContext ctx)
    throws TxException
    {
        // 初始化
        RedeemPointList[] hostCounterRedeem = new RedeemPointList[LMSContext.getMaxPoint()];
        // A new array of LMSContext.getMaxPoint() slots is stored in ctx only when ctx has none
        // yet; the loop below fills this local array.
        if(ctx.getHostCounterRedeem() == null)
            ctx.setHostCounterRedeem(hostCounterRedeem);
        
        double redeemAmt = redeemOutput.getRedeemAmt();
        boolean isEnough = false;
        // A non-approved output, or an amount of zero or less, skips all work and returns false.
        if(redeemOutput.getRedeemApproval().equals("Y") && redeemAmt > 0)
        {
            List<BonusAmtRatio> list = redeemOutput.getBonusAmtRatio();//返回活動可兌換的點數明細回傳 List, 包含點數別、以元或%比例進行兌換
            BonusAmtRatio bonusAmtRatio = null;
            String pointCouponId = null;
            PointDateList[] hostCounterBal = ctx.getHostCounterBal();//目前持卡人可進行兌換的點數
            String[] hostBonusId = ctx.getHostBonusId();// 清單為點數別清單, 本清單儲存目前持卡人的點數別清單
            
            // 逐點數紅利活動兌換，若兌換完成則結束兌換，若不足則繞下筆紅利活動兌換
            for(int i=0; i<list.size(); i++)
            {
                bonusAmtRatio = list.get(i);
                pointCouponId = bonusAmtRatio.getPointCouponId();
                // 找出對應持卡人紅利的 Index
                int index = ArraysUtil.find(hostBonusId, pointCouponId);
                // A campaign point type that the card does not hold rejects the whole transaction
                // with rcode 1205 rather than being skipped.
                if(index < 0)
                {
                    ctx.setRcode("1205");
                    throw new TxException("undefine point with pointCouponId="+pointCouponId);
                }
                RedeemPoint redeemPoint = null;
                String type = bonusAmtRatio.getPointMultiplePercent();//主要是區隔[n-m]或是%
                double pointN = bonusAmtRatio.getPointMultipleBasis();//[n-m]中的點數n
                double pointM = bonusAmtRatio.getPointMultipleVal();//[n-m]中的元數m
                double percent = bonusAmtRatio.getPointPercentVal();
                double sumBal = hostCounterBal[index].sum();//表示有效點數餘額
                
                // remain
                double remainRedeemBal = sumBal;
                double remainRedeemBalAmt = 0;

                // For M the balance is cut down to whole blocks of pointN points, each worth
                // pointM, using integer division. Example: sumBal 250, pointN 100 and pointM 10
                // give 2 blocks, so remainRedeemBal is 200 and remainRedeemBalAmt is 20.
                if(type.equals("M"))
                {
                    //依n來做模，避免發生問題
                    remainRedeemBal = (int)sumBal/(int)pointN*pointN;
                    //依點數及元數算出可以折抵的金額
                    remainRedeemBalAmt = remainRedeemBal*pointM/pointN;
                    // 當餘額大於兌換金額則調整兌換餘額及點數餘額
                    if(remainRedeemBalAmt > redeemAmt)
                    {
                        // When the blocks are worth more than the requested amount, both
                        // remainders are cut to whole pointM steps of that amount. Continuing the
                        // example with redeemAmt 15, the amount becomes 15/10*10 = 10 and the
                        // points become 10/10*100 = 100.
                        remainRedeemBalAmt = (int)redeemAmt/(int)pointM*pointM;
                        //依點數餘額來做模，避免發生問題
                        remainRedeemBal = (int)remainRedeemBalAmt/(int)pointM*pointN;
                    }
                }
                else if(type.equals("P")) // type 為 % 
                {
                    // For P every point is usable, and its money value is sumBal*percent/100 at
                    // eight decimals; for example, 300 points at 5 give 15.
                    remainRedeemBal = sumBal;
                    // 計算剩餘兌換餘額
                    remainRedeemBalAmt = Calc.mul(sumBal, percent);
                    // 結果除於100
                    remainRedeemBalAmt = Calc.div(remainRedeemBalAmt, 100.0, 8);
                }
                // Builds a single debug line with the type's parameters and the starting
                // remainders.
                StringBuffer debug = new StringBuffer();
                if(type.equals("M"))
                    debug.append(String.format("[M]: ponitN=%s,pointM=%s,",pointN,pointM));
                else if(type.equals("P"))
                    debug.append(String.format("[P]: percent=%s,",percent));
                debug.append(String.format("redeemAmt=%s,Bal[%s]Size=%s,remainRedeemBal=%s,remainRedeemBalAmt=%s",
                        redeemAmt,index,hostCounterBal[index].size(),remainRedeemBal,remainRedeemBalAmt));
                logger.debug(debug.toString());
                
                double bal = 0;
                // The loop stops as soon as redeemAmt is used up, so later entries and later
                // campaign types add nothing once the amount is covered. The outer loop still runs
                // to the end of the list.
                for(int idx=0; redeemAmt>0 && idx < hostCounterBal[index].size(); idx++)//for迴圈判斷使否還能兌換，並更新可兌換餘額及紅利點數餘額
                {
                    bal = hostCounterBal[index].get(idx).getPoint();
                    // Balance entries of zero or less produce no RedeemPoint.
                    if(bal <= 0) continue;

                    // Each entry gets its own RedeemPoint with that entry's edate; its point and
                    // amt are read after the rule call. The M rule receives both remainders. The P
                    // rule receives the remaining requested amount instead of remainRedeemBalAmt.
                    redeemPoint = new RedeemPoint();

                    // 將 edate 複制到 redeemPoint
                    redeemPoint.setEdate(hostCounterBal[index].get(idx).getEdate());

                    // 將 redeemPoint 的 point 及 amt 填寫
                    // 計算餘額是否足夠折抵
                    if(type.equals("M"))
                        isEnough = getRedeemRule().calcCampaignPointM(pointN, pointM, remainRedeemBal, remainRedeemBalAmt, bal, redeemPoint);
                    else if(type.equals("P"))
                        isEnough = getRedeemRule().calcCampaignP(percent, remainRedeemBal, redeemAmt, bal, redeemPoint);

                    //將可兌換資料放入RedeemPointList
                    if(hostCounterRedeem[index]==null)
                        hostCounterRedeem[index] = new RedeemPointList();
                    // Only a positive point count is recorded. It reduces the requested amount,
                    // the type's money remainder and its point remainder by the same deduction.
                    if(redeemPoint.getPoint() > 0)
                    {
                        hostCounterRedeem[index].add(redeemPoint);
                        logger.debug(type+" hostCounterRedeem["+index+"]["+idx+"]:"+redeemPoint);
                        redeemAmt = Calc.sub(redeemAmt, redeemPoint.getAmt());
                        remainRedeemBalAmt = Calc.sub(remainRedeemBalAmt, redeemPoint.getAmt());
                        remainRedeemBal = Calc.sub(remainRedeemBal, redeemPoint.getPoint());
                        logger.debug("redeemAmt:"+redeemAmt);
                    }

                    // The method returns the isEnough of the last rule call made, since the outer
                    // loop never resets it.
                    if(isEnough) break;//已經達到兌換點數，跳出for迴圈
                } // 取得占換資料結束
            }
        }

        logger.debug("isEnough:"+isEnough);
        return isEnough;
    } // 兌換點數結束

    /**
     * 無符合活動條件
     * @param ctx
     * @param redeemOutput Campaign 回覆的內容
     */
    protected void noMatchRedeemCampaign(LMSContext ctx, RedeemOutput redeemOutput) 
    throws TxException
    {
        // Only logs. A campaign that does not approve leaves ctx's redeem data as it was, and
        // doAction then writes no record.
        logger.debug("no match redeem campaign");
    }

    /**
     * Asks the host redeem campaign (txn code 8207) what the message's amount redeems. No match,
     * or an error of the campaign, rejects the transaction with rcode 1161.
     */
    protected RedeemOutput callRedeemCampaign(LMSContext ctx)
    throws SQLException, TxException
    {
        // The RedeemInput is built from ctx's customer, merchant and merchant-group data together
        // with the 0x200F code.
        RedeemInput redeemInput = getCampaignHelper().fillRedeemInput(ctx, ctx.getCustInfo(), ctx.getMerchInfo(), ctx.getMerchGroupRlnInfo(), 0x200F);
        RedeemOutput redeemOutput = new RedeemOutput();
        boolean bHostCampaign = false;
        try
        {
            // The proxy fills redeemOutput in place. Any exception it throws is logged and
            // swallowed, so it ends in the same rejection as a false return.
            bHostCampaign = redeemCampaignProxy.matchHostCampaign(ctx, redeemInput, redeemOutput);
            logger.debug("matchHostCampaign return:" + bHostCampaign + ", campaign Rcode:" + redeemOutput.getRcode());
        }
        catch(Exception e)
        {
            logger.warn("call redeem campaign exception.", e);
        }
        if(!bHostCampaign)
        {
            ctx.setRcode("1161");
            throw new TxException("call campaign error.");
        }
        return redeemOutput;
    }
    protected void insertPbnld(LMSContext ctx, RedeemOutput redeemOutput)
    throws SQLException
    {
        // doAction calls this only for an approved output that got through matchRedeemCampaign.
        redeemPbnldInsert.insertRedeemPbnld(ctx, redeemOutput);
    }

    public IRedeemPbnldInsert getRedeemPbnldInsert()
    {
        return redeemPbnldInsert;
    }

    public void setRedeemPbnldInsert(IRedeemPbnldInsert redeemPbnldInsert)
    {
        this.redeemPbnldInsert = redeemPbnldInsert;
    }

    public CampaignHelper getCampaignHelper()
    {
        return campaignHelper;
    }
    public void setCampaignHelper(CampaignHelper campaignHelper)
    {
        this.campaignHelper = campaignHelper;
    }
    public RedeemCampaignProxy getRedeemCampaignProxy()
    {
        return redeemCampaignProxy;
    }
    public void setRedeemCampaignProxy(RedeemCampaignProxy redeemCampaignProxy)
    {
        this.redeemCampaignProxy = redeemCampaignProxy;
    }
    public RedeemRule getRedeemRule()
    {
        return redeemRule;
    }
    public void setRedeemRule(RedeemRule redeemRule)
    {
        this.redeemRule = redeemRule;
    }
}
