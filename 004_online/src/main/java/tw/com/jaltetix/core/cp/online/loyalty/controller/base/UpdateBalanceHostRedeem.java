/*
 * Adds redeemed point and coupon quantities onto DB_BONUS_QTY in one of three balance tables,
 * chosen by the context's host mode: card balances for C, account balances for A and customer
 * balances for U. doAction hands off to doBiz, which runs the point pass and then the coupon pass;
 * each pass dispatches on the mode to a table-specific method. Every update runs on the context's
 * connection and must match at least one row, or the method sets rcode "1000" and throws
 * TxException, which stops any updates not yet issued. Point rows are matched on the configured
 * START_DATE plus each entry's end date, while coupon rows use each coupon's own start and end
 * dates.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBalanceUpdate;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * Keeps no per-request state in fields; every input comes from the LMSContext passed to each call.
 */
public class UpdateBalanceHostRedeem implements IBalanceUpdate, IBizAction {
    private static final Logger logger = Logger.getLogger(UpdateBalanceHostRedeem.class);

    /**
     * Returns true for every context without inspecting it, so no precondition is checked here.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    /**
     * The controller argument is not used; all work depends on ctx alone.
     */
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");

        doBiz(ctx);
    }

    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        String hostMode = ctx.getHostMode();
        // This check is case-sensitive, unlike the dispatchers below, so a lowercase mode such as
        // "c" passes neither pass through doBiz. The point pass runs first, so a failed point
        // update means no coupon update is issued.
        if ((hostMode != null) && (hostMode.equals("C") || hostMode.equals("A") || hostMode.equals("U"))) {
            updateHostBonusBalanceRedeemPoint(ctx);
            updateHostBonusBalanceRedeemCouponDirectly(ctx);
        }
    }

    /**
     * Chooses the point-update variant by host mode, ignoring case; a null or unrecognised mode
     * does nothing.
     */
    protected void updateHostBonusBalanceRedeemPoint(LMSContext ctx) throws SQLException, TxException {
        String hostMode = ctx.getHostMode();
        if (hostMode != null) {
            if (hostMode.equalsIgnoreCase("C")) {
                updateHostBonusBalanceRedeemPointC(ctx);
            } else if (hostMode.equalsIgnoreCase("A")) {
                updateHostBonusBalanceRedeemPointA(ctx);
            } else if (hostMode.equalsIgnoreCase("U")) {
                updateHostBonusBalanceRedeemPointU(ctx);
            }
        }
    }

    /**
     * Chooses the coupon-update variant the same way; a null or unrecognised mode does nothing.
     */
    protected void updateHostBonusBalanceRedeemCouponDirectly(LMSContext ctx) throws SQLException, TxException {
        String hostMode = ctx.getHostMode();
        if (hostMode != null) {
            if (hostMode.equalsIgnoreCase("C")) {
                updateHostBonusBalanceRedeemCouponCdirectly(ctx);
            } else if (hostMode.equalsIgnoreCase("A")) {
                updateHostBonusBalanceRedeemCouponAdirectly(ctx);
            } else if (hostMode.equalsIgnoreCase("U")) {
                updateHostBonusBalanceRedeemCouponUdirectly(ctx);
            }
        }
    }

    /**
     * Card-level point update keyed by card number and expiry date. hostCounterRedeem and
     * hostBonusId are parallel arrays indexed by bonus slot i, and the loop runs to
     * LMSContext.getMaxPoint() rather than to the array lengths, so both arrays must hold at least
     * that many elements.
     */
    protected void updateHostBonusBalanceRedeemPointC(LMSContext ctx) throws SQLException, TxException {
        String[] hostBonusId = ctx.getHostBonusId();
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();

        // The six placeholders are bound in the order the params vector is filled below: amount,
        // card number, expiry, bonus id, start date, end date.
        String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
        Vector<String> params = new Vector<String>();
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();

        if ((hostCounterRedeem != null) && (hostCounterRedeem.length > 0)) {
            DBService dbService = DBService.getDBService();
            SqlResult sr = null;
            RedeemPoint rp = null;
            // Every point row is matched on this single configured start date, so only the balance
            // bucket that begins on START_DATE can be updated by this pass.
            String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
            for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
                // Slots with no redeem list, or with a null or empty bonus id, are skipped
                // entirely.
                if ((hostCounterRedeem[i] != null) && (hostBonusId[i] != null) && (hostBonusId[i].length() > 0)) {
                    for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
                        rp = hostCounterRedeem[i].get(j);
                        // Entries with zero or negative points are skipped, so they need no
                        // matching balance row.
                        if ((rp != null) && (rp.getPoint() > 0)) {
                            // The vector is reused across iterations; without clearing it the next
                            // statement would receive twelve values instead of six.
                            params.clear();
                            // The amount is bound as text, for example 150.0 becomes "150.0",
                            // leaving the conversion to a number to the database.
                            params.add(Double.toString(rp.getPoint()));
                            params.add(cardNo);
                            params.add(expiryDate);
                            params.add(hostBonusId[i]);
                            params.add(sdate);
                            params.add(rp.getEdate());
                            sr = dbService.sqlAction(sql, params, ctx.getConnection());
                            // A count of zero, for example from an end date with no bucket, sets
                            // rcode "1000" and aborts, so later entries and slots are never
                            // applied.
                            if (sr == null || sr.getRecordCount() == 0) {
                                ctx.setRcode("1000");
                                throw new TxException("cannot find TB_CARD_BAL to update.");
                            }
                            logger.debug("update count:" + sr.getRecordCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the card variant, but the row is keyed by the card's account id and region id in
     * TB_ACCT_BAL.
     */
    protected void updateHostBonusBalanceRedeemPointA(LMSContext ctx) throws SQLException, TxException {
        String[] hostBonusId = ctx.getHostBonusId();

        String sqlUpdateHostBonusBalanceRedeemPointA = "update TB_ACCT_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
        Vector<String> params = new Vector<String>();
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();

        if ((hostCounterRedeem != null) && (hostCounterRedeem.length > 0)) {
            DBService dbService = DBService.getDBService();
            SqlResult sr = null;
            RedeemPoint rp = null;
            String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
            for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
                if ((hostCounterRedeem[i] != null) && (hostBonusId[i] != null) && (hostBonusId[i].length() > 0)) {
                    for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
                        rp = hostCounterRedeem[i].get(j);
                        if ((rp != null) && (rp.getPoint() > 0)) {
                            params.clear();
                            params.add(Double.toString(rp.getPoint()));
                            // Account and region ids are read from the card info on each iteration
                            // instead of once before the loop.
                            params.add(ctx.getCardInfo().getAcctId());
                            params.add(ctx.getCardInfo().getRegionId());
                            params.add(hostBonusId[i]);
                            params.add(sdate);
                            params.add(rp.getEdate());
                            sr = dbService.sqlAction(sqlUpdateHostBonusBalanceRedeemPointA, params, ctx.getConnection());
                            if (sr == null || sr.getRecordCount() == 0) {
                                ctx.setRcode("1000");
                                throw new TxException("cannot find TB_ACCT_BAL to update.");
                            }
                            logger.debug("update count:" + sr.getRecordCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the card variant, but the row is keyed by the card's customer id and region id in
     * TB_CUST_BAL.
     */
    protected void updateHostBonusBalanceRedeemPointU(LMSContext ctx) throws SQLException, TxException {
        String[] hostBonusId = ctx.getHostBonusId();

        String sqlUpdateHostBonusBalanceRedeemPointU = "update TB_CUST_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
        if ((hostCounterRedeem != null) && (hostCounterRedeem.length > 0)) {
            // Here the parameter vector is created only when there is something to redeem; its
            // behaviour matches the other variants.
            Vector<String> params = new Vector<String>();
            DBService dbService = DBService.getDBService();
            SqlResult sr = null;
            RedeemPoint rp = null;
            String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
            for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
                if ((hostCounterRedeem[i] != null) && (hostBonusId[i] != null) && (hostBonusId[i].length() > 0)) {
                    for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
                        rp = hostCounterRedeem[i].get(j);
                        if ((rp != null) && (rp.getPoint() > 0)) {
                            params.clear();
                            params.add(Double.toString(rp.getPoint()));
                            params.add(ctx.getCardInfo().getCustId());
                            params.add(ctx.getCardInfo().getRegionId());
                            params.add(hostBonusId[i]);
                            params.add(sdate);
                            params.add(rp.getEdate());
                            sr = dbService.sqlAction(sqlUpdateHostBonusBalanceRedeemPointU, params, ctx.getConnection());
                            if (sr == null || sr.getRecordCount() == 0) {
                                ctx.setRcode("1000");
                                throw new TxException("cannot find TB_CUST_BAL to update.");
                            }
                            logger.debug("update count:" + sr.getRecordCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Card-level coupon update. Each coupon supplies its own bonus id, start date and end date, so
     * one call can touch several differently dated buckets.
     */
    protected void updateHostBonusBalanceRedeemCouponCdirectly(LMSContext ctx) throws SQLException, TxException {
        final String cardNo = ctx.getCardInfo().getCardNo();
        final String expiryDate = ctx.getCardInfo().getExpiryDate();

        final String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();

        // A null or empty coupon list makes this a no-op.
        if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
            RedeemCoupon rc = null;
            SqlResult sr = null;
            Vector<String> params = new Vector<String>();

            // Unlike the point pass, there is no quantity check: a coupon with zero quantity still
            // issues an update and still fails if no matching row exists.
            for (int i = 0; i < hostCouponRedeem.size(); i++) {
                rc = hostCouponRedeem.get(i);
                if (rc != null) {
                    params.clear();
                    params.add(Double.toString(rc.getQty()));
                    params.add(cardNo);
                    params.add(expiryDate);
                    params.add(rc.getId());
                    params.add(rc.getStartDate());
                    params.add(rc.getEndDate());
                    // Coupon updates go through the static DbUtil.sqlAction, while the point pass
                    // uses a DBService instance; both take the context's connection.
                    sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                    // The first coupon with no matching card balance row sets rcode "1000" and
                    // stops the loop, so the remaining coupons are not applied.
                    if (sr == null || sr.getRecordCount() == 0) {
                        ctx.setRcode("1000");
                        throw new TxException("cannot find TB_CARD_BAL to update.");
                    }
                    logger.debug("update count:" + sr.getRecordCount());
                }
            }
        }
    }

    /**
     * Account-level coupon update; it matches TB_ACCT_BAL on the card's account id and region id
     * plus each coupon's id and dates.
     */
    protected void updateHostBonusBalanceRedeemCouponAdirectly(LMSContext ctx) throws SQLException, TxException {
        final String sql = "update TB_ACCT_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();

        if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
            RedeemCoupon rc = null;
            SqlResult sr = null;
            Vector<String> params = new Vector<String>();

            for (int i = 0; i < hostCouponRedeem.size(); i++) {
                rc = hostCouponRedeem.get(i);
                if (rc != null) {
                    params.clear();
                    params.add(Double.toString(rc.getQty()));
                    params.add(ctx.getCardInfo().getAcctId());
                    params.add(ctx.getCardInfo().getRegionId());
                    params.add(rc.getId());
                    params.add(rc.getStartDate());
                    params.add(rc.getEndDate());
                    sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                    // A missing account balance row aborts with rcode "1000", just as in the card
                    // variant.
                    if (sr == null || sr.getRecordCount() == 0) {
                        ctx.setRcode("1000");
                        throw new TxException("cannot find TB_ACCT_BAL to update.");
                    }
                    logger.debug("update count:" + sr.getRecordCount());
                }
            }
        }
    }

    /**
     * Customer-level coupon update; it matches TB_CUST_BAL on the card's customer id and region id
     * plus each coupon's id and dates.
     */
    protected void updateHostBonusBalanceRedeemCouponUdirectly(LMSContext ctx) throws SQLException, TxException {
        final String sql = "update TB_CUST_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();

        if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
            RedeemCoupon rc = null;
            SqlResult sr = null;
            Vector<String> params = new Vector<String>();

            for (int i = 0; i < hostCouponRedeem.size(); i++) {
                rc = hostCouponRedeem.get(i);
                if (rc != null) {
                    params.clear();
                    params.add(Double.toString(rc.getQty()));
                    params.add(ctx.getCardInfo().getCustId());
                    params.add(ctx.getCardInfo().getRegionId());
                    params.add(rc.getId());
                    params.add(rc.getStartDate());
                    params.add(rc.getEndDate());
                    sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                    // A missing customer balance row aborts with rcode "1000", so the remaining
                    // coupons are not applied.
                    if (sr == null || sr.getRecordCount() == 0) {
                        ctx.setRcode("1000");
                        throw new TxException("cannot find TB_CUST_BAL to update.");
                    }
                    logger.debug("update count:" + sr.getRecordCount());
                }
            }
        }
    }
}
