/*
 * Checks that the card holds enough host coupons of the requested id and picks which coupon
 * batches cover the request, storing them on the context as hostCouponRedeem. The total host
 * balance is checked first, failing with rcode 1122, and then the per-batch balances are walked in
 * the order returned, each batch giving its start and end dates to its redeem entry.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.util.Calc;

public class HostRedeemCouponFiller implements IBizAction, IBizFiller {
    private static final Logger logger = Logger.getLogger(HostRedeemCouponFiller.class);

    /**
     * doBiz reads the coupon id and quantity from the redeem request and passes the host mode to
     * both balance lookups.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if(ctx.getEdcHostCouponRedeem()!=null && ctx.getHostMode()!=null) return true;
        else
          return false;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }

    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        String redeemId = ctx.getEdcHostCouponRedeem().getId();
        TbCardInfo cardInfo = ctx.getCardInfo();
        String hostMode = ctx.getHostMode();
        double balQty=BalanceDbUtil.getHostBalQty(hostMode,cardInfo,redeemId,ctx.getConnection());
        if(balQty<ctx.getEdcHostCouponRedeem().getQty()){
            ctx.setRcode("1122");
            throw new TxException("HOST COUPON NOT ENOUGH");        	
        }
        // If no batch balances come back, no redeem list is set on the context even though the
        // total check passed.
        BonusBalInfo bonusBalInfo[] = BalanceDbUtil.getHostCouponBal(hostMode,cardInfo,redeemId,ctx.getConnection());
        // Find Redeem Coupon
        if(bonusBalInfo!=null){
            RedeemCouponList hostCouponRedeem = new RedeemCouponList();
            // The list is set on the context before it is filled, so the context sees the entries
            // added below.
            ctx.setHostCouponRedeem(hostCouponRedeem);
            logger.debug("bonusBalInfo.length:"+bonusBalInfo.length);
            RedeemCoupon redeemCoupon=null;
            double redeemQty = ctx.getEdcHostCouponRedeem().getQty();
            // A batch is taken whole when its quantity is at most what remains, otherwise only the
            // remainder is taken; the loop stops once redeemQty reaches 0, and null or empty
            // batches are skipped. Requesting 5 against batches of 2 and 4 gives entries of 2 and
            // 3.
            for(int i=0;i<bonusBalInfo.length && redeemQty>0;i++){
                if(bonusBalInfo[i]!=null && bonusBalInfo[i].getQty()>0){
                    if(bonusBalInfo[i].getQty()<=redeemQty){
                        redeemCoupon = new RedeemCoupon();
                        redeemCoupon.setId(redeemId);
                        redeemCoupon.setStartDate(bonusBalInfo[i].getStartDate());
                        redeemCoupon.setEndDate(bonusBalInfo[i].getEndDate());
                        redeemCoupon.setQty(bonusBalInfo[i].getQty());
                        hostCouponRedeem.add(redeemCoupon);
                        logger.debug(redeemCoupon);
                        // Cal Redeem Qty
                        redeemQty = Calc.sub(redeemQty,redeemCoupon.getQty());
                    }else{
                        redeemCoupon = new RedeemCoupon();
                        redeemCoupon.setId(redeemId);
                        redeemCoupon.setStartDate(bonusBalInfo[i].getStartDate());
                        redeemCoupon.setEndDate(bonusBalInfo[i].getEndDate());
                        redeemCoupon.setQty(redeemQty);
                        hostCouponRedeem.add(redeemCoupon);
                        logger.debug(redeemCoupon);
		                redeemQty = 0;                                
                    }
                }
            }
            logger.debug("hostCouponRedeem.toTag()"+hostCouponRedeem.toTag());
        }
		
    }
}
