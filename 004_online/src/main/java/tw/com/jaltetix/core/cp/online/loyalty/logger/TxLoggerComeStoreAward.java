/*
 * Records a store award transaction: it derives bonus-presence flags, fills a trace row with point
 * balances, and updates chip and host bonus balances. fillTxnDb lets the base logger fill the
 * online transaction record, then reads the chip, host and balance-update areas from LMSContext.
 * It turns them into two-character flags on that same record. fillTxnTrace computes host points
 * before, credited and after per slot, plus chip points before. It stores the trace on the
 * context. The two update methods pass the context to BalanceDbUtil, and only for certain chip or
 * host modes.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.util.ArraysUtil;

public class TxLoggerComeStoreAward extends BaseTxLogger {
    private final static Logger         logger     = Logger.getLogger(TxLoggerComeStoreAward.class);
 
    @Override
    public void fillTxnDb(LMSContext ctx) throws SQLException, TxException {
        // The super call must come first: the flags below are written to ctx.getOnlTxnInfo(), so
        // that record has to exist by the time they are set.
        super.fillTxnDb(ctx);
        
        PointsDatesArea  areaChiCrPoint     = ctx.getChipCounterAward();
        AwardCouponList  areaChiCrCoupon    = ctx.getChipCouponAward();
        RedeemPointsArea areaChiDbPoint     = ctx.getChipCounterRedeem();
        RedeemCouponList areaChiDbCoupon    = ctx.getChipCouponRedeem();
        
        
        PointDateList[]  areaHostCrPoint    = ctx.getHostCounterAward();
        AwardCouponList  areaHostCrCoupon   = ctx.getHostCouponAward();
        RedeemPointList[]areaHostDbPoint    = ctx.getHostCounterRedeem();
        RedeemCouponList areaHostDbCoupon   = ctx.getHostCouponRedeem();
        
        Points[]         areaBalUpPoint     = ctx.getBalCounterUpdate(); 
        AwardCouponList[] areaBalUpCoupon   = ctx.getBalCouponUpdate();
        
        // A true value means the area holds nothing: a null area and an empty area are treated the
        // same.
        boolean         iChiCrPoint = areaChiCrPoint == null || areaChiCrPoint.isEmpty(); 
        boolean         iChiCrCoupon = areaChiCrCoupon == null || areaChiCrCoupon.isEmpty();
        boolean         iChiDbPoint = areaChiDbPoint == null || areaChiDbPoint.isEmpty(); 
        boolean         iChiDbCoupon = areaChiDbCoupon == null || areaChiDbCoupon.isEmpty();
        
        boolean         iHostCrPoint = areaHostCrPoint == null ||  ArraysUtil.isEmpty(areaHostCrPoint);
        boolean         iHostCrCoupon = areaHostCrCoupon == null || areaHostCrCoupon.isEmpty();
        boolean         iHostDbPoint = areaHostDbPoint == null ||  ArraysUtil.isEmpty(areaHostDbPoint);
        boolean         iHostDbCoupon = areaHostDbCoupon == null || areaHostDbCoupon.isEmpty();
        
        // Starts as empty and turns false at the first non-empty entry. Each array element must be
        // non-null, because isEmpty() is called on it directly.
        boolean         iBalUpPoint = true;
        if (areaBalUpPoint !=null ){
            for (int i = 0;i < areaBalUpPoint.length;i++){
                if (!areaBalUpPoint[i].isEmpty()){
                    iBalUpPoint = false;
                    break;
                }
            }
        }
        boolean         iBalUpCoupon = true;
        if (areaBalUpCoupon !=null ){
            for (int i = 0;i < areaBalUpCoupon.length;i++){
                if (!areaBalUpCoupon[i].isEmpty()){
                    iBalUpCoupon = false;
                    break;
                }
            }
        }
        // Null coupon lists count as zero so that the sum on the generation flag never
        // dereferences null.
        int iChiDbCouponSize = (areaChiDbCoupon!=null)?areaChiDbCoupon.size():0;
        int iChiCrCouponSize = (areaChiCrCoupon!=null)?areaChiCrCoupon.size():0;
        
        // Each flag has two characters: the first is for points and the second for coupons, with
        // "1" meaning present. For example, chip-awarded points with no awarded coupons give "10".
        String strChiCrBonusFlag =""+((iChiCrPoint)?"0":"1")+((iChiCrCoupon)?"0":"1");
        String strChiDbBonusFlag =""+((iChiDbPoint)?"0":"1")+((iChiDbCoupon)?"0":"1");
        
        String strHostCrBonusFlag =""+((iHostCrPoint)?"0":"1")+((iHostCrCoupon)?"0":"1");
        String strHostDbBonusFlag =""+((iHostDbPoint)?"0":"1")+((iHostDbCoupon)?"0":"1");
        // Becomes "01" only when chip redeemed plus chip awarded coupons exceed
        // LMSContext.getMaxBonus(). For example, with a maximum of 5, three plus three gives 6 and
        // so "01"; exactly 5 stays "00".
        String strBalUpGenFlag   =""+((iChiDbCouponSize + iChiCrCouponSize > LMSContext.getMaxBonus())?"01":"00");
        String strBalUpDwFlag =""+((iBalUpPoint)?"0":"1")+((iBalUpCoupon)?"0":"1");

        ctx.getOnlTxnInfo().setChipCrBonusFlag(strChiCrBonusFlag);
        ctx.getOnlTxnInfo().setChipDbBonusFlag(strChiDbBonusFlag);
        ctx.getOnlTxnInfo().setHostCrBonusFlag(strHostCrBonusFlag);
        ctx.getOnlTxnInfo().setHostDbBonusFlag(strHostDbBonusFlag);
        ctx.getOnlTxnInfo().setBalUpdateGenFlag(strBalUpGenFlag);
        ctx.getOnlTxnInfo().setBalUpdateDwFlag(strBalUpDwFlag);
    }
    @Override
    public void fillTxnDtlDb(LMSContext context) {
        super.fillTxnDtlDb(context);
    }
    @Override
    public void fillTxnTrace(LMSContext context) {
        BerTLV berTlv = context.getLMSMsg();
        TbCardInfo cardInfo = context.getCardInfo();
        // Without a card number, expiry date and invoice number no trace is built, and the
        // context's trace info is left as it was.
        String strInvoiceNumber = berTlv.getHexStr(LMSTag.LMSInvoiceNumber);
        if (cardInfo == null || cardInfo.getCardNo() == null || cardInfo.getExpiryDate() == null || strInvoiceNumber == null) {
            logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_TRACE.");
            return;
        }
        PointDateList[] rBonus = context.getHostCounterBal();
        RedeemPointList[] uBonus = context.getHostCounterRedeem();
        PointDateList[] crBonus = context.getHostCounterAward();
        PointsDatesArea chipPointArea = context.getChipCounterBal();
        // Arrays start at zero, so a missing or null source adds nothing to the after balance.
        // Slots 0 to 3 are read below, so getMaxPoint() must be at least 4. Each source array must
        // be no longer than its target array.
        double[] LHPOINT = new double[LMSContext.getMaxPoint()];
        if (rBonus != null) {
            for (int i = 0; i < rBonus.length; i++) {
                if (rBonus[i] != null)
                    LHPOINT[i] = rBonus[i].sum();
            }
        }
        double[] huPoint = new double[LMSContext.getMaxPoint()];
        if (uBonus != null) {
            for (int i = 0; i < uBonus.length; i++) {
                if (uBonus[i] != null)
                    huPoint[i] = uBonus[i].sum();
            }
        }
        double[] crPoint = new double[4];
        if (!ArraysUtil.isEmpty(crBonus)) {
            for (int i = 0; i < crBonus.length; i++) {
                if (crBonus[i] != null)
                    crPoint[i] = crBonus[i].sum();
            }
        }
        // The chip balance array must have at least four entries, since indexes 0 to 3 are copied.
        double[] chipHostPoint = (chipPointArea != null) ? chipPointArea.getPoints().getPoints() : new double[4];
        TbTxnTraceInfo traceInfo = new TbTxnTraceInfo();
        traceInfo.setCardNo(cardInfo.getCardNo());
        traceInfo.setExpiryDate(cardInfo.getExpiryDate());
        traceInfo.setLmsInvoiceNo(strInvoiceNumber);
        traceInfo.setAtc(berTlv.getHexStr(LMSTag.ICCATC));
        String hdate = context.getHostDate();
        String htime = context.getHostTime();
        traceInfo.setTxnDate(hdate);
        traceInfo.setTxnTime(htime);
        traceInfo.setParMon(context.getParMon());
        traceInfo.setParDay(context.getParDay());
        // The before and credited columns are set only when their source exists. When a source is
        // missing, its setter is never called on the new trace object.
        if (rBonus != null) {
            traceInfo.setHostPoint1Before(LHPOINT[0]);
            traceInfo.setHostPoint2Before(LHPOINT[1]);
            traceInfo.setHostPoint3Before(LHPOINT[2]);
            traceInfo.setHostPoint4Before(LHPOINT[3]);
        }
        if (crBonus != null) {
            traceInfo.setHostPoint1Cr(crPoint[0]);
            traceInfo.setHostPoint2Cr(crPoint[1]);
            traceInfo.setHostPoint3Cr(crPoint[2]);
            traceInfo.setHostPoint4Cr(crPoint[3]);
        }
        // Each after value is the host balance plus the credited points minus the redeemed points
        // for that slot. For example, 100 + 20 − 30 gives 90. The values are set if any one of the
        // three sources is present.
        if (rBonus != null || crBonus != null || uBonus != null) {
            traceInfo.setHostPoint1After(LHPOINT[0] + crPoint[0] - huPoint[0]);
            traceInfo.setHostPoint2After(LHPOINT[1] + crPoint[1] - huPoint[1]);
            traceInfo.setHostPoint3After(LHPOINT[2] + crPoint[2] - huPoint[2]);
            traceInfo.setHostPoint4After(LHPOINT[3] + crPoint[3] - huPoint[3]);
        }
        if (chipPointArea != null) {
            traceInfo.setChipPoint1Before(chipHostPoint[0]);
            traceInfo.setChipPoint2Before(chipHostPoint[1]);
            traceInfo.setChipPoint3Before(chipHostPoint[2]);
            traceInfo.setChipPoint4Before(chipHostPoint[3]);
        }
        context.setTxnTraceInfo(traceInfo);
    }
    /**
     * Only chip mode "C" triggers the four updates, in this order: redeem points, reward points,
     * redeem coupons, reward coupons. A null or any other mode changes nothing.
     */
    public void updateChipBonusBalance(LMSContext context) throws SQLException, TxException {
        String strChipMode = context.getChipMode();
        String[] chipBonusId = context.getChipBonusId();
        if (strChipMode != null && strChipMode.equals("C")) {
            BalanceDbUtil.updateChipBonusBalanceRedeemPoint(context, chipBonusId);
            BalanceDbUtil.updateChipBonusBalanceRewardPoint(context, chipBonusId);
            BalanceDbUtil.updateChipBonusBalanceRedeemCoupon(context);
            BalanceDbUtil.updateChipBonusBalanceRewardCoupon(context);
        }
    }
    /**
     * Host modes "C", "A" and "U" run the same four-step update order as the chip path.
     * getHostMode() must not be null, because equals is called on it.
     */
    public void updateHostBonusBalance(LMSContext context) throws SQLException, TxException {
        String strHostMode = context.getHostMode();
        if (strHostMode.equals("C") || strHostMode.equals("A") || strHostMode.equals("U")) {
            BalanceDbUtil.updateHostBonusBalanceRedeemPoint(context);
            BalanceDbUtil.updateHostBonusBalanceRewardPoint(context);
            BalanceDbUtil.updateHostBonusBalanceRedeemCoupon(context);
            BalanceDbUtil.updateHostBonusBalanceRewardCoupon(context);
        }
    }
}
