/*
 * Collects the host counter points and host coupons recorded for the refund being voided,
 * following the same steps as the chip action. The refund's invoice reference comes from the FF34
 * original data area, and the host detail rows ("H") for that card and invoice are loaded. Each
 * row is routed by whether its bonus id appears in ctx.getHostBonusId(). Found ids may feed a
 * per-position PointDateList, and other ids may become AwardCoupons.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;

public class RefundVoidHostAward implements IBizAction {
    private static final Logger logger = Logger.getLogger(RefundVoidHostAward.class);

    /**
     * Applies only when the original transaction is present in the context.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if(ctx.getOrigTxnInfo() != null)
       return true; 
        else
        return false;
      
    }//doActionTest
    
    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("updateHostVoid");
        String hostBonusId[] = ctx.getHostBonusId(); //原交易點數
        
        // Slots are indexed by the bonus id's position in ctx.getHostBonusId(), so that position
        // must be below four. Slots with no matching row stay null.
        PointDateList hostCounterAward[] = new PointDateList[4];
        AwardCouponList hostCouponAward = new AwardCouponList();
        ctx.setHostCounterAward(hostCounterAward);//設定到context
        ctx.setHostCouponAward(hostCouponAward);
        //取沖正的原資料先
        BerTLV tlv = ctx.getLMSMsg();
        TbOnlTxnDtlInfo[] onlTxnDtl;
        // 資料的來源是原交易的tbOnlTxnDtl
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
        String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
        TagFF34 ff34 = new TagFF34(origData);
        String origLmsInvoiceNo = ff34.getInvoiceRefNo(); 
    	//取退貨交易dtl
        onlTxnDtl = LmsDbUtil.getTbOnlTxnDtl(cardNo, expiryDate,
                origLmsInvoiceNo, "H", ctx.getConnection());
        String  bonusid = null;
        int txnCode = 0;
        double qty = 0;
        int idx = -1;
        char ch = 0;
        AwardCoupon coupon = null;
        // When the lookup returns null, the context keeps an all-null counter array and an empty
        // coupon list.
        if(onlTxnDtl != null) {
            logger.debug("onlTxnDtl cnt:" + onlTxnDtl.length);
            for(int i=0;i<onlTxnDtl.length;i++) {
                bonusid = onlTxnDtl[i].getBonusId();
                // A non-numeric txn code throws NumberFormatException and stops the whole action.
                txnCode = Integer.parseInt(onlTxnDtl[i].getTxnCode());
                qty = onlTxnDtl[i].getBonusQty().doubleValue();
                idx = ArraysUtil.find(hostBonusId, bonusid); 
                ch = bonusid.charAt(0);
                // Paper coupons are skipped whatever their position or txn code.
                if(BonusID.isPaperCoupon(ch)) {
                	//無動作
                } else {
                	// e-coupon:
                	if(idx < 0) {
                		//update coupon
                		switch(txnCode) {
                		// Only code 8806 rows whose id starts with '7' become coupons. They are
                		// appended in the order the rows were returned and are not sorted here.
                		case 8806: 
                			if(ch == '7') { //Host coupon
                                coupon = new AwardCoupon();
                                coupon.setId(bonusid);
                                coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
                                coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
                                coupon.setQty(qty);
                                hostCouponAward.add(coupon);
                                logger.debug("void Host reward coupon:"+coupon);
                			}
                			break;
                
                			
                		}//switch
                	} else {
                		//void counter: 每筆以PointDate記錄
                		switch(txnCode) {
                			case 8806: 
                				if(ch == '3') { //host
            					// The list for a slot is created on first use, and each matching
            					// row adds its own PointDate. For example, two 8806 rows for one
            					// id with quantities 100 and 50 give two entries, each keeping its
            					// row's start and end dates.
            					if(hostCounterAward[idx] == null)
            						hostCounterAward[idx] = new PointDateList();     
                  				PointDate pd = new PointDate(qty, onlTxnDtl[i].getBonusSdate(),onlTxnDtl[i].getBonusEdate());
            					hostCounterAward[idx].add(pd);
                                logger.debug("void Host reward counter:"+pd);
                				}
                				break;
                		}//switch
                	}//if
                }//e-coupon
            }//for
        }//if onlTxnDtl
        
    }//doAction()
}//class RefundVoidHostAward
