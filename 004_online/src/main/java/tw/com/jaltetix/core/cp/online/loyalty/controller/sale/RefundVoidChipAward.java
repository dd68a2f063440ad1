/*
 * Collects the chip counter points and chip coupons recorded for the refund being voided. The
 * refund's invoice reference is parsed from the FF34 original data area of the message, and its
 * chip detail rows ("C") are loaded. Each row is routed by whether its bonus id appears in
 * ctx.getChipBonusId(): found ids add to a counter slot at that position, and other ids may become
 * coupons. Results go into a fresh PointsDatesArea and AwardCouponList held by the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Collections;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;

public class RefundVoidChipAward implements IBizAction {
    private static final Logger logger = Logger.getLogger(RefundVoidChipAward.class);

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
        logger.debug("updateChipVoid");
        String chipBonusId[] = ctx.getChipBonusId(); //原交易點數

        PointsDatesArea chipCounterAward = new PointsDatesArea(); //產生空的PointsDatesArea CounterArea,和物件
        AwardCouponList chipCouponAward = new AwardCouponList(); 
    	
        // The empty containers go into the context before any lookup, so the context holds empty
        // awards even when no rows exist or none qualify.
        ctx.setChipCounterAward(chipCounterAward);//設定到context
        ctx.setChipCouponAward(chipCouponAward);//設定到context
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
                origLmsInvoiceNo, "C", ctx.getConnection());
        String  bonusid = null;
        int txnCode = 0;
        double qty = 0;
        int idx = -1;
        char ch = 0;
        AwardCoupon coupon = null;
        // A null lookup leaves both containers empty. A non-numeric txn code in any row throws
        // NumberFormatException and stops the action.
        if(onlTxnDtl != null) {
            logger.debug("onlTxnDtl cnt:" + onlTxnDtl.length);
            for(int i=0;i<onlTxnDtl.length;i++) {
                bonusid = onlTxnDtl[i].getBonusId();
                txnCode = (onlTxnDtl[i] != null) ?Integer.parseInt( onlTxnDtl[i].getTxnCode()): 0;
                qty = onlTxnDtl[i].getBonusQty().doubleValue();
                // A negative position routes the row to the coupon branch; otherwise the position
                // picks the counter slot.
                idx = ArraysUtil.find(chipBonusId, bonusid); 
                ch = bonusid.charAt(0);
                if(BonusID.isPaperCoupon(ch)) {
                	//無動作
                } else {
                	// e-coupon:
                	if(idx < 0) {
                		//update coupon
                        logger.debug("txnCode:"+txnCode);
                		// Only code 8806 is handled. For example, a row whose id starts with '6',
                		// is absent from the chip bonus ids and has code 8806 becomes one
                		// AwardCoupon with the row's dates and quantity, while the same row with
                		// any other code is dropped.
                		switch(txnCode) {
                		case 8806: 
                			if(ch == '6') { //chip coupon
                                coupon = new AwardCoupon();
                                coupon.setId(onlTxnDtl[i].getBonusId());
                                coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
                                coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
                                coupon.setQty(qty);
                                chipCouponAward.add(coupon);
                                logger.debug("void Chip reward coupon:"+coupon);
                			}
                			break;
                
                			
                		}//switch
                	} else {
                		//void counter
                        logger.debug("txnCode:"+txnCode);
                		switch(txnCode) {
                			case 8806: 
                				if(ch == '1') { //chip
                                    	// The slot's end date comes from the card's current chip
                                    	// counter balance at that position, not from the row, and
                                    	// the row quantity is passed to addPoint.
                                    	chipCounterAward.setEdate(idx, ctx.getChipCounterBal().getEdate(idx));
                                    	chipCounterAward.addPoint(idx, qty);
                                        logger.debug("void Chip reward counter edate:"+chipCounterAward.getEdate(idx)
                                            +" qty:"+chipCounterAward.getPoint(idx));
                                    }
                				break;
                		}//switch
                	}//if
                }//e-coupon
            }//for
            
            // Puts the coupon list into AwardCoupon's natural order; this runs only when detail
            // rows were returned.
            Collections.sort(chipCouponAward);
        }//if onlTxnDtl
        
    }//doAction()
}//class RefundVoidChipAward
