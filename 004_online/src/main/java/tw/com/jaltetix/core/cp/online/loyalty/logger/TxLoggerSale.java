/*
 * Sale transaction logger: fillTxnDb runs the base fill first, then reads the chip-side,
 * host-side, balance-update and paper-coupon award and redeem data from the LMSContext. It reduces
 * each of these to empty or non-empty and writes two-character "0"/"1" flag strings onto the
 * context's online transaction info. updateChipBonusBalance and updateHostBonusBalance apply point
 * and coupon balance changes through BalanceDbUtil, each only when the chip or host mode permits
 * it. fillTxnDtlDb and fillTxnTrace only delegate to the base class.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.util.ArraysUtil;

public class TxLoggerSale extends BaseTxLogger {
	private static final Logger logger = Logger.getLogger(TxLoggerSale.class);
	
    
    public TxLoggerSale() {
    	super();
    }
    
    @Override
    public void fillTxnDb(LMSContext ctx) throws SQLException, TxException {
        // The base fill runs before the flags are computed, so the flag setters below write onto
        // the online transaction info as the base class left it.
        super.fillTxnDb(ctx);
        // 取得 chip 端的資料
        PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
        AwardCouponList chipCouponAward = ctx.getChipCouponAward();
        RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
        RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
        // 取得 host 端的資料
        PointDateList[] hostCounterAward = ctx.getHostCounterAward();
        AwardCouponList hostCouponAward = ctx.getHostCouponAward();
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
        RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
        // 取得 balance 更新的資料
        Points[] balCounterUpdate = ctx.getBalCounterUpdate();
        AwardCouponList[] balCouponUpdate = ctx.getBalCouponUpdate();
        // 取得紙本點數兌換券, 紙本換贈券資料
        AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
        AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();
        

        // chip reward bonus
        boolean bChipCounterAward = chipCounterAward==null?true:chipCounterAward.isEmpty();
        boolean bChipCouponAward = chipCouponAward==null?true:chipCouponAward.isEmpty();
        
        // chip redeem bonus
        boolean bChipCounterRedeem = chipCounterRedeem==null?true:chipCounterRedeem.isEmpty();
        boolean bChipCouponRedeem = chipCouponRedeem==null?true:chipCouponRedeem.isEmpty();

        // host reward bonus
        boolean bHostCounterAward = hostCounterAward==null?true:ArraysUtil.isEmpty(hostCounterAward);
        boolean bHostCouponAward = hostCouponAward==null?true:hostCouponAward.isEmpty();
        
        // host redeem
        boolean bHostCounterRedeem = hostCounterRedeem==null?true:ArraysUtil.isEmpty(hostCounterRedeem);
        boolean bHostCouponRedeem = hostCouponRedeem==null?true:hostCouponRedeem.isEmpty();

        // paper coupon award
        boolean bPaperCouponAward = (hostPaperCouponAward==null?true:hostPaperCouponAward.isEmpty()) && (chipPaperCouponAward==null?true:chipPaperCouponAward.isEmpty());
        
        // balance update dw: false 表示有資料要更新
        boolean bBalCounterUpdate=true, bBalCouponUpdate=true;
        if (balCounterUpdate != null) {
        	for (int i=0; i<balCounterUpdate.length; i++) {
        		// 只要有其中一個不為空, 就要更新
        		if (!balCounterUpdate[i].isEmpty()) {
        			bBalCounterUpdate = false;
        			break;
        		}
        	}
        }
        
        // Same rule as the counter loop: a null array leaves the flag true, and each element is
        // dereferenced, so the array's elements must be non-null.
        if (balCouponUpdate != null) {
        	for (int i=0; i<balCouponUpdate.length; i++) {
        		if (!balCouponUpdate[i].isEmpty()) {
        			bBalCouponUpdate = false;
        			break;
        		}
        	}
        }
        
        
        // chip coupon redeem count
        int iChipCouponRedeem = chipCouponRedeem!=null?chipCouponRedeem.size():0;
        // chip coupon reward count
        int iChipCouponAward = chipCouponAward!=null?chipCouponAward.size():0;
        
        // chip cr bonus flag
        String chipCrBonusFlag = new StringBuilder(bChipCounterAward?"0":"1").append(bChipCouponAward?"0":"1").toString();
        // chip db bonus flag
        String chipDbBonusFlag = new StringBuilder(bChipCounterRedeem?"0":"1").append(bChipCouponRedeem?"0":"1").toString();
        // host cr bonus flag
        String hostCrBonusFlag = new StringBuilder(bHostCounterAward?"0":"1").append(bHostCouponAward?"0":"1").toString();
        // host db bonus flag
        String hostDbBonusFlag = new StringBuilder(bHostCounterRedeem?"0":"1").append(bHostCouponRedeem?"0":"1").toString();
        // balance update gen flag
        String balUpdateGenFlag = (iChipCouponRedeem+iChipCouponAward) > LMSContext.getMaxBonus() ? "01" : "00";
        // balance update dw flag
        String balUpdateDwFlag = new StringBuilder(bBalCounterUpdate?"0":"1").append(bBalCouponUpdate?"0":"1").toString();
        
        // In every flag the first character stands for points (counter) and the second for
        // coupons, with "1" meaning data present; for example, chip award points with no chip
        // award coupons give chipCrBonusFlag "10".
        ctx.getOnlTxnInfo().setChipCrBonusFlag(chipCrBonusFlag);
        ctx.getOnlTxnInfo().setChipDbBonusFlag(chipDbBonusFlag);
        ctx.getOnlTxnInfo().setHostCrBonusFlag(hostCrBonusFlag);
        ctx.getOnlTxnInfo().setHostDbBonusFlag(hostDbBonusFlag);
        // The gen flag is "01" only when chip coupon redeems plus awards exceed
        // LMSContext.getMaxBonus(); for example, 3 + 2 = 5 against a maximum of 4 gives "01",
        // while a total equal to the maximum gives "00".
        ctx.getOnlTxnInfo().setBalUpdateGenFlag(balUpdateGenFlag);
        ctx.getOnlTxnInfo().setBalUpdateDwFlag(balUpdateDwFlag);
        // Paper coupons get a single-character flag, unlike the two-character point/coupon flags
        // above.
        ctx.getOnlTxnInfo().setPaperCouponFlag(bPaperCouponAward?"0":"1");
    }
    
    /**
     * Adds nothing to the base class; detail rows for a sale come entirely from BaseTxLogger.
     */
    @Override
    public void fillTxnDtlDb(LMSContext ctx) {
        super.fillTxnDtlDb(ctx);
    }

    @Override
    public void fillTxnTrace(LMSContext ctx) {
        super.fillTxnTrace(ctx);
    }
    
    /**
     * chip mode 為 C 時, 更新晶片卡的點數及票券帳務
     * 
     * @param ctx
     * @throws SQLException
     * @throws TxException
     */
    public void updateChipBonusBalance(LMSContext ctx) throws SQLException, TxException {
        String chipMode = ctx.getChipMode();
        String chipBonusId[] = ctx.getChipBonusId();
        // The comparison is exact and case-sensitive: a null mode, or any mode other than "C",
        // leaves the chip balances untouched. When it runs, point redeem comes before point
        // reward, then coupon redeem, then coupon reward, and only the two point updates receive
        // chipBonusId.
        if (chipMode != null && chipMode.equals("C")) {
            // redeem
            BalanceDbUtil.updateChipBonusBalanceRedeemPoint(ctx, chipBonusId);
            // reward
            BalanceDbUtil.updateChipBonusBalanceRewardPoint(ctx, chipBonusId);
            // redeem
            BalanceDbUtil.updateChipBonusBalanceRedeemCoupon(ctx);
            // reward
            BalanceDbUtil.updateChipBonusBalanceRewardCoupon(ctx);
        }
    }
    
    /**
     * host mode 為 C, A 或 U 時, 更新帳務DB
     * 
     * @param ctx
     * @throws SQLException
     * @throws TxException
     */
    public void updateHostBonusBalance(LMSContext ctx) throws SQLException, TxException {
        String hostMode = ctx.getHostMode();
        // Host balances change only for modes C, A or U, in the same four-step order as the chip
        // update but with no bonus IDs passed.
        if (hostMode!=null && (hostMode.equals("C") || hostMode.equals("A") || hostMode.equals("U"))) {
            // redeem
            BalanceDbUtil.updateHostBonusBalanceRedeemPoint(ctx);
            // reward
            BalanceDbUtil.updateHostBonusBalanceRewardPoint(ctx);
            // redeem
            BalanceDbUtil.updateHostBonusBalanceRedeemCoupon(ctx);
            // reward
            BalanceDbUtil.updateHostBonusBalanceRewardCoupon(ctx);
        }
    }
}
