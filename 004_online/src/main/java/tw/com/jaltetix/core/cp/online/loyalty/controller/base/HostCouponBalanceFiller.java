/*
 * Loads the card's current host coupon balances into the context. When the acquirer's coupon flag
 * is "T", the ids queried are gathered from the host coupon award, redeem, reload and reload-award
 * lists that earlier steps filled. Otherwise a single query runs with fixed arguments. In both
 * paths only balance entries with a positive qty are kept. The result is stored only when at least
 * one entry survives.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.svc.cp.online.SVCContext;

public class HostCouponBalanceFiller implements IBizAction, IBizFiller {
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        doBiz(ctx);
    }

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doBiz(LMSContext ctx) throws SQLException, TxException {

        TbMemberInfo acqInfo = ctx.getAcquireInfo();
        String couponFlag = acqInfo.getCouponFlag();

        // The flag is compared exactly, so only the uppercase "T" takes the per-id path; any other
        // value uses the fixed query.
        if (couponFlag.equals("T")) {
            // The set removes duplicate ids, so an id present in several lists is queried once.
            // Its iteration order is unspecified, so the order of the stored balances is too.
            HashSet<String> idSet = new HashSet<String>();

            AwardCouponList hostCouponAward = ctx.getHostCouponAward();
            if (hostCouponAward != null && !hostCouponAward.isEmpty()) {
                AwardCoupon ac = null;
                for (int i = 0; i < hostCouponAward.size(); i++) {
                    ac = hostCouponAward.get(i);
                    if (ac != null) {
                        idSet.add(ac.getId());
                    }
                }
            }
            RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
            if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
                RedeemCoupon rc = null;
                for (int i = 0; i < hostCouponRedeem.size(); i++) {
                    rc = hostCouponRedeem.get(i);
                    if (rc != null) {
                        idSet.add(rc.getId());
                    }

                }
            }

            // The two reload lists come from SVCContext, so this path requires ctx to actually be
            // an SVCContext, or the cast throws ClassCastException.
            AwardCouponList hostCouponReload = ((SVCContext) ctx).getHostCouponReload();
            if (hostCouponReload != null && !hostCouponReload.isEmpty()) {
                AwardCoupon rc = null;
                for (int i = 0; i < hostCouponReload.size(); i++) {
                    rc = hostCouponReload.get(i);
                    if (rc != null) {
                        idSet.add(rc.getId());
                    }

                }
            }
            AwardCouponList hostCouponReloadAward = ((SVCContext) ctx).getHostCouponReloadAward();
            if (hostCouponReloadAward != null && !hostCouponReloadAward.isEmpty()) {
                AwardCoupon rc = null;
                for (int i = 0; i < hostCouponReloadAward.size(); i++) {
                    rc = hostCouponReloadAward.get(i);
                    if (rc != null) {
                        idSet.add(rc.getId());
                    }
                }
            }

            // An empty set means no coupon was involved in the transaction, so no query runs and
            // no balance is set.
            if (idSet.size() > 0) {

                // 有做交易再去取最新餘額
                BonusBalInfo[] tmpBalInfo = null;
                ArrayList<BonusBalInfo> balList = new ArrayList<BonusBalInfo>();
                Iterator it = idSet.iterator();

                while (it.hasNext()) {
                    // One database query runs per distinct id, passing host mode, card info and
                    // the current connection.
                    tmpBalInfo = BalanceDbUtil.getHostCouponBal(ctx.getHostMode(), ctx.getCardInfo(), (String) it.next(), ctx.getConnection());
                    if (tmpBalInfo != null) {
                        for (int j = 0; j < tmpBalInfo.length; j++) {
                            // Entries with qty zero or less are dropped from the stored balances.
                            if (tmpBalInfo[j].getQty() > 0) {
                                balList.add(tmpBalInfo[j]);
                            }
                        }
                    }
                }

                // When nothing positive remains, setHostCouponBal is not called, so any earlier
                // value on ctx stays.
                if (balList.size() > 0) {
                    BonusBalInfo[] bonusBalInfo = new BonusBalInfo[0];
                    bonusBalInfo = balList.toArray(bonusBalInfo);
                    ctx.setHostCouponBal(bonusBalInfo);
                }
            }

        } else {
            // 券旗標未開啟時，以預設 id 查詢 host 券餘額
            BonusBalInfo[] tmpBalInfo = null;
            ArrayList<BonusBalInfo> balList = new ArrayList<BonusBalInfo>();
            // This path uses the five-argument overload with the constant id and "HC" instead of
            // ids gathered from the transaction lists.
            tmpBalInfo = BalanceDbUtil.getHostCouponBal(ctx.getHostMode(), ctx.getCardInfo(), "0000000000", "HC", ctx.getConnection());

            if (tmpBalInfo != null) {
                for (int j = 0; j < tmpBalInfo.length; j++) {
                    if (tmpBalInfo[j].getQty() > 0) {
                        balList.add(tmpBalInfo[j]);
                    }
                }
            }

            if (balList.size() > 0) {
                BonusBalInfo[] bonusBalInfo = new BonusBalInfo[0];
                bonusBalInfo = balList.toArray(bonusBalInfo);
                ctx.setHostCouponBal(bonusBalInfo);
            }

        }

    }

}
