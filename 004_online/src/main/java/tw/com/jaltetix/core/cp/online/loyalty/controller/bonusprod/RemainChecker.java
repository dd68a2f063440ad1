/*
 * Checks that the host point balance covers the points a redemption asks for, then spreads each
 * slot's request over that slot's host balance entries in their stored order. When the matched
 * campaign output and the product info are both present, doAction first rebuilds the per-slot
 * request in ctx as bonus quantity times product quantity; otherwise it uses the request ctx
 * already holds. Slot indexes line up across the host bonus ids, the request Points, the host
 * balance lists and the redeem lists it builds. A shortfall or missing input sets rcode 1121 and
 * throws TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.BonusInfo;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.online.AbstractController;

/**
 * 檢查HOST點數餘額是否足夠扣抵，不足時回應 1121<BR>
 * 足夠時依 HOST 點數餘額順序分配扣點，設定 ctx.setHostCounterRedeem
 * <b>Filename:</b> RemainChecker.java<br>
 *
 */
public class RemainChecker implements IBizAction {

    private static final Logger logger = Logger.getLogger(RemainChecker.class);



    public boolean doActionTest(LMSContext ctx) throws SQLException,
        TxException {
        // A missing MatchBPCampaign entry gives false rather than an exception, and the approval
        // flag must equal "Y" exactly.
        RedeemOutput redeemOutput = (RedeemOutput) ctx.getSrcMsgProperties().get("MatchBPCampaign");
        if (redeemOutput != null && "Y".equals(redeemOutput.getRedeemApproval()))
            return true;
        return false;
    }


    
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
        TxException {
        logger.debug("doAction");
        String hostBonusId[] = ctx.getHostBonusId();
        ProductInfo pInfo =(ProductInfo) ctx.getSrcMsgProperties().get("Tag0xFF49");
        if (hostBonusId != null && pInfo != null) {
            RedeemOutput redeemOutput = (RedeemOutput) ctx.getSrcMsgProperties().get("MatchBPCampaign");
            Points tmpPoints = null;
            if (redeemOutput != null && redeemOutput.getBonusInfoList() != null && redeemOutput.getBonusInfoList().size() > 0) {
                List<BonusInfo> bonusInfoList = redeemOutput.getBonusInfoList();
                tmpPoints = new Points();
                BonusInfo bInfo = null;
                for (int i = 0; i < bonusInfoList.size(); i++) {
                    bInfo = bonusInfoList.get(i);
                    // Entries with no id, an empty id or a non-positive quantity contribute
                    // nothing to the request.
                    if (bInfo != null && bInfo.getId() != null && bInfo.getId().length() > 0 && bInfo.getQty() > 0) {
                        for (int hb = 0; hb < hostBonusId.length; hb++) {
                            if (bInfo.getId().equals(hostBonusId[hb])){
                                // The slot is the index of the matching host bonus id; for
                                // example, bonus quantity 2 on a product quantity of 3 asks for 6
                                // points in that slot.
                                tmpPoints.setPoint(hb, bInfo.getQty() * pInfo.getQty());
                            }
                        }
                    }
                }
                // Stored only when the campaign has bonus entries, so the request read back below
                // comes either from here or from ctx as it was before this step.
                ctx.setEdcHostCounterRedeem(tmpPoints);
            }
        }
        Points edcPoint = ctx.getEdcHostCounterRedeem();
        if (hostBonusId != null && edcPoint != null) {
            //1.計算HOST point Balance
            double balQty = 0;
            for (int idx = 0; idx < hostBonusId.length; idx++)
                if(edcPoint != null) {
                    // Slots with no host bonus id or nothing requested skip the balance lookup.
                    if(hostBonusId[idx] != null && edcPoint.getPoint(idx) > 0) {
                        balQty = BalanceDbUtil.getHostBalQty(ctx.getHostMode(), ctx.getCardInfo(), hostBonusId[idx],
                            ctx.getConnection());
                        // Each slot is checked on its own against its host balance, and the first
                        // short slot stops the step before anything is allocated.
                        if(balQty < edcPoint.getPoint(idx)) {
                            ctx.setRcode("1121");
                            throw new TxException("HOST POINT NOT ENOUGH at point:" + idx);
                        }
                    }
                }
            //2.分配 FIFO
            Points edcPointTmp = new Points();
            // Works on a copy so the decrements below leave the request held in ctx unchanged.
            for(int i=0;i<LMSContext.getMaxPoint(); i++)
                edcPointTmp.setPoint(i, edcPoint.getPoint(i));
            PointDateList[] hostCounterBal = ctx.getHostCounterBal();
            RedeemPointList hostCounterRedeem[] = new RedeemPointList[LMSContext.getMaxPoint()];
            // The array is handed to ctx before it is filled, so ctx sees the entries added below;
            // a slot where nothing is taken stays null.
            ctx.setHostCounterRedeem(hostCounterRedeem);
            RedeemPoint redeemPoint = null;
            PointDate pd = null;
            for (int idx = 0; hostCounterBal != null && idx < hostCounterBal.length; idx++) {
                for (int i = 0; hostCounterBal[idx] != null && i < hostCounterBal[idx].size(); i++) {
                    pd = ((PointDate) hostCounterBal[idx].get(i));
                    logger.debug("bal["+idx+"]["+i+"]=" + pd);
                    if(pd != null && pd.getPoint() > 0 && edcPointTmp != null && edcPointTmp.getPoint(idx) > 0) {
                        // A smaller entry is taken whole and the rest carries on to the next
                        // entry. An equal or larger entry takes the remainder and zeroes it, so
                        // later entries in that slot are passed over. For example, 50 requested
                        // against entries of 30 and 40 gives 30, then 20.
                        if(pd.getPoint() < edcPointTmp.getPoint(idx)) {
                            redeemPoint = new RedeemPoint();
                            double point = pd.getPoint();
                            redeemPoint.setPoint(point);
                            redeemPoint.setEdate(pd.getEdate());
                            if(hostCounterRedeem[idx] == null)
                                hostCounterRedeem[idx] = new RedeemPointList();
                            hostCounterRedeem[idx].add(redeemPoint);
                            edcPointTmp.addPoint(idx, -redeemPoint.getPoint());
                        } else {
                            redeemPoint = new RedeemPoint();
                            double point = edcPointTmp.getPoint(idx);
                            redeemPoint.setPoint(point);
                            redeemPoint.setEdate(pd.getEdate());
                            if(hostCounterRedeem[idx] == null)
                                hostCounterRedeem[idx] = new RedeemPointList();
                            hostCounterRedeem[idx].add(redeemPoint);
                            edcPointTmp.setPoint(idx, 0);
                        }
                        logger.debug("redeem:[" + idx + "]" + redeemPoint);
                    }
                }
            }
        } else {
            ctx.setRcode("1121");
            throw new TxException("HOST POINT NOT ENOUGH");
        }
    }
}
