/*
 * Converts the host campaign award output held on the LMSContext into the host award fields that
 * later steps read. doAction only delegates to doBiz, and doActionTest always returns true, so the
 * conversion runs whenever this action is invoked. doBiz walks every PointCoupon of every
 * AwardContent and routes each one by its id. An id equal to one of the four host bonus ids goes
 * to the counter-award slot with the same index. Any other id starting with '8' goes to the paper
 * coupon list, and every remaining id goes to the electronic coupon list.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * 將host的活動贈與組合好。
 *
 */
public class HostCampaignAwardFiller implements IBizFiller, IBizAction {

    private final static Logger logger = Logger.getLogger(HostCampaignAwardFiller.class);

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");

        doBiz(ctx);
    }

    public void doBiz(LMSContext ctx) throws SQLException, TxException {

        String hostMode = ctx.getHostMode();
        AwardOutput awardOutputH = ctx.getHostCampaignAward();
        // Without a host mode, an award output or at least one award content, the method returns
        // at once and leaves every host award field on ctx as it was.
        if (null == hostMode || null == awardOutputH || awardOutputH.getAwardContentCnt() <= 0) {
            return; // 無活動給予點數
        }

        // String[] {bonusId1,bonusId2,bonusId3,bonusId4}
        String[] hostBonusId = ctx.getHostBonusId();

        AwardContent[] awardContent = new AwardContent[0];
        // Passing a zero-length typed array makes toArray return a new AwardContent[] sized to the
        // list.
        awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);

        PointCoupon[] pointCoupon = null;
        String id = null;
        if (!ArraysUtil.isEmpty(awardContent)) {
            // Each call with award content makes a fresh array sized by LMSContext.getMaxPoint()
            // and puts it on ctx before the loop, so later readers see the fills made below. A
            // slot stays null when no coupon matched its bonus id.
            PointDateList[] hostCounterAward = new PointDateList[LMSContext.getMaxPoint()];
            ctx.setHostCounterAward(hostCounterAward);

            // The electronic coupon list is also replaced on every call that has award content, so
            // it never carries entries from an earlier call.
            AwardCouponList hostCouponAward = new AwardCouponList();
            ctx.setHostCouponAward(hostCouponAward);

            logger.debug("awardContent.length:" + awardContent.length);
            List<PointCoupon> list = null;
            for (int i = 0; i < awardContent.length; i++) {
                // A null AwardContent or one with no PointCoupon list is skipped rather than
                // failing the whole fill.
                list = (awardContent[i] != null) ? awardContent[i].getPointCouponList() : null;
                if (list == null)
                    continue; // 無贈點、贈券
                pointCoupon = new PointCoupon[0];
                pointCoupon = list.toArray(pointCoupon);
                for (int j = 0; j < pointCoupon.length; j++) {
                    id = pointCoupon[j].getId();
                    logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", id, pointCoupon[j].getStartDate(),
                        pointCoupon[j].getEndDate(), pointCoupon[j].getQty()));
                    // Branch order decides the routing: a bonus-id match wins over the '8' prefix,
                    // and a null bonus id never matches. For example, with host bonus ids {"A1",
                    // null, "B3", null}, id "B3" lands in slot 2.
                    if (hostBonusId[0] != null && id.equals(hostBonusId[0])) {
                        if (hostCounterAward[0] == null) {
                            hostCounterAward[0] = new PointDateList();
                        }
                        // Each match becomes a PointDate of qty, start date and end date, handed
                        // to mergeAdd of that slot.
                        hostCounterAward[0].mergeAdd(new PointDate(pointCoupon[j].getQty(), pointCoupon[j].getStartDate(), pointCoupon[j].getEndDate()));

                    } else if (hostBonusId[1] != null && id.equals(hostBonusId[1])) {
                        if (hostCounterAward[1] == null) {
                            hostCounterAward[1] = new PointDateList();
                        }
                        hostCounterAward[1].mergeAdd(new PointDate(pointCoupon[j].getQty(), pointCoupon[j].getStartDate(), pointCoupon[j].getEndDate()));

                    } else if (hostBonusId[2] != null && id.equals(hostBonusId[2])) {
                        if (hostCounterAward[2] == null) {
                            hostCounterAward[2] = new PointDateList();
                        }
                        hostCounterAward[2].mergeAdd(new PointDate(pointCoupon[j].getQty(), pointCoupon[j].getStartDate(), pointCoupon[j].getEndDate()));

                    } else if (hostBonusId[3] != null && id.equals(hostBonusId[3])) {
                        if (hostCounterAward[3] == null) {
                            hostCounterAward[3] = new PointDateList();
                        }
                        hostCounterAward[3].mergeAdd(new PointDate(pointCoupon[j].getQty(), pointCoupon[j].getStartDate(), pointCoupon[j].getEndDate()));

                        // 紙本券 (id 以 '8' 開頭)
                    } else if (id.charAt(0) == '8') {
                        // Unlike the other two lists, the paper list is created only when absent,
                        // so coupons are added to any list already on ctx.
                        if (ctx.getHostPaperCouponAward() == null) {
                            AwardCouponList hostPaperCouponAward = new AwardCouponList();
                            ctx.setHostPaperCouponAward(hostPaperCouponAward);
                        }
                        AwardCoupon coupon = new AwardCoupon();
                        coupon.setId(id);
                        coupon.setStartDate(pointCoupon[j].getStartDate());
                        coupon.setEndDate(pointCoupon[j].getEndDate());
                        coupon.setQty(pointCoupon[j].getQty());
                        ctx.getHostPaperCouponAward().mergeAdd(coupon);

                        // 電子券
                    } else {
                        // Remaining coupons copy id, start date, end date and qty into an
                        // AwardCoupon for the electronic list.
                        AwardCoupon coupon = new AwardCoupon();
                        coupon.setId(id);
                        coupon.setStartDate(pointCoupon[j].getStartDate());
                        coupon.setEndDate(pointCoupon[j].getEndDate());
                        coupon.setQty(pointCoupon[j].getQty());
                        hostCouponAward.mergeAdd(coupon);
                    }
                }
            }
        }
    }
}
