/*
 * Logs redeem transactions. fillTxnDb adds bonus and redeem flags to the transaction record after
 * the base fill, while the detail and trace fills only delegate. Two further methods update chip
 * and host bonus balances through BalanceDbUtil. Each is gated by a mode from the context: chip
 * mode "C" for the chip update, and host mode "C", "A" or "U" for the host update. They apply
 * redeemed points first and then directly used coupons.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * 折抵交易 Logger
 * 
 */
public class TxLoggerRedeem extends BaseTxLogger {

    /** Logger */
    private static final Logger logger = Logger.getLogger(TxLoggerRedeem.class);

    @Override
    public void fillTxnDb(LMSContext ctx) throws SQLException, TxException {
        // The flags below are set after the base fill, so they are the values left on the record.
        super.fillTxnDb(ctx);
        // 取得折抵加贈相關資訊

        RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
        RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
        RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();

        ////////////////////////////////
        // 設定加贈折抵相關旗標(TXN)  //
        ////////////////////////////////
        boolean bChipCounterRedeem = (chipCounterRedeem == null) || (chipCounterRedeem.isEmpty());
        // Each b* flag is true when its redeem list is null or empty, meaning there is nothing of
        // that kind to record.
        boolean bChipCouponRedeem = (chipCouponRedeem == null) || (chipCouponRedeem.isEmpty());
        boolean bHostCounterRedeem = (hostCounterRedeem == null) || (ArraysUtil.isEmpty(hostCounterRedeem));
        boolean bHostCouponRedeem = (hostCouponRedeem == null) || (hostCouponRedeem.isEmpty());
        // 應加贈欄位
        String chipDbBonusFlag = new StringBuilder((bChipCounterRedeem == true) ? "0" : "1")
                .append((bChipCouponRedeem == true) ? "0" : "1").toString();
        // Built like chipDbBonusFlag above: two characters, counter redeem first and coupon
        // second, '1' where that list has entries; e.g. a non-empty host counter list with no host
        // coupons gives "10".
        String hostDbBonusFlag = new StringBuilder((bHostCounterRedeem == true) ? "0" : "1")
                .append((bHostCouponRedeem == true) ? "0" : "1").toString();
        // 已加贈
        final String CHIP_CR_BONUS_FLAG = "00";
        // The credit bonus flags are fixed at "00" and do not depend on the redeem lists.
        final String HOST_CR_BONUS_FLAG = "00";
        // 主機已折抵
        final String BALANCE_UPDATE_GEN_FLAG = "00";
        // The balance update flags are also fixed at "00" for every redeem.
        final String BALANCE_UPDATE_DW_FLAG = "00";

        TbOnlTxnInfo txnInfo = ctx.getOnlTxnInfo();
        // 已加贈
        txnInfo.setChipCrBonusFlag(CHIP_CR_BONUS_FLAG);
        // 應加贈
        txnInfo.setChipDbBonusFlag(chipDbBonusFlag);
        // 已加贈
        txnInfo.setHostCrBonusFlag(HOST_CR_BONUS_FLAG);
        // 應加贈
        txnInfo.setHostDbBonusFlag(hostDbBonusFlag);
        // 主機已折抵
        txnInfo.setBalUpdateGenFlag(BALANCE_UPDATE_GEN_FLAG);
        // 端末已折抵
        txnInfo.setBalUpdateDwFlag(BALANCE_UPDATE_DW_FLAG);

    }// fillTxnDb

    @Override
    public void fillTxnDtlDb(LMSContext ctx) {
        // Adds nothing beyond the base detail fill.
        super.fillTxnDtlDb(ctx);
    }// fillTxnDtlDb

    @Override
    public void fillTxnTrace(LMSContext ctx) {
        // Adds nothing beyond the base trace fill.
        super.fillTxnTrace(ctx);
    }// fillTxnTrace

    /**
     * 更新參加人的折抵餘額(CHIP_BONUS_BALANCE)
     * @param ctx LMSContext
     * @throws SQLException
     * @throws TxException
     */
    public void updateChipBonusBalance(LMSContext ctx) throws SQLException, TxException {
        // 只在卡片模式為 C 時更新
        String chipMode = ctx.getChipMode();
        // Read before the mode check but used only when the chip mode is "C".
        String[] chipBonusId = ctx.getChipBonusId();
        // A null or any other chip mode skips both updates; when it runs, redeemed points are
        // applied before directly used coupons.
        if (chipMode != null && chipMode.equals("C")) {
            // 更新卡片折抵點數的部分(CHIP_BONUS_BALANCE)
            BalanceDbUtil.updateChipBonusBalanceRedeemPoint(ctx, chipBonusId);
            // 更新參加人直接使用的優惠券金額(CHIP_BONUS_BALANCE)
            BalanceDbUtil.updateChipBonusBalanceRedeemCouponDirectly(ctx);
        }// if
    }// updateChipBonusBalance

    /**
     * 更新TB_BONUS_BALANCE的內容
     * @param ctx LMSContext
     * @throws SQLException
     * @throws TxException
     */
    public void updateHostBonusBalance(LMSContext ctx) throws SQLException, TxException {
        String hostMode = ctx.getHostMode();
        // Only host modes "C", "A" and "U" update TB_BONUS_BALANCE; null or any other value leaves
        // it unchanged.
        if (hostMode != null && (hostMode.equals("C") || hostMode.equals("A")
                || hostMode.equals("U"))) {
            // 更新Host折抵點金額的部分
            BalanceDbUtil.updateHostBonusBalanceRedeemPoint(ctx);
            // 更新參加人直接使用的優惠券金額
            BalanceDbUtil.updateHostBonusBalanceRedeemCouponDirectly(ctx);
        }// if
    }// updateHostBonusBalance

}// end class
