/*
 * For inquiries of type C, A or X, loads the card's host coupon balances for the requested coupon
 * id, keeps those with a positive quantity and stores them in the context. When the request
 * carries the UploadDownloadController tag, the list is cut down to one page. The count the
 * terminal says it has already received sets the start, LMSContext.getMaxBonus() sets the page
 * size, and the paging counters are stored in the context as a BlacklistInfo.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.inquiry;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF64;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class HostCouponInquiry implements IBizAction {
    private static final Logger logger = Logger.getLogger(HostCouponInquiry.class);

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if ((ctx.getBonusInquiryInfo() != null) && (ctx.getBonusInquiryInfo().getBonusType() != null) &&
             (ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("C")
             	|| ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("A") 
             	|| ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("X"))) {

            return true;
        }
        return false;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        String couponId = ctx.getBonusInquiryInfo().getCouponId();
        logger.debug("HostMode:"+ctx.getHostMode()+" couponId:"+couponId);
        // Without a host mode or a coupon id, nothing is stored in the context.
        if ((ctx.getHostMode() != null) && (couponId != null)) {
            BonusBalInfo[] couponBal = null;

            //X type 查詢已過期優惠卡號
            BonusBalInfo[] tmpBalInfo = null;
            if(ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("X")){
            	// Both branches pass "HC"; only type X uses the overload with the extra true flag.
            	tmpBalInfo = BalanceDbUtil.getHostCouponBal(ctx.getHostMode(), ctx.getCardInfo(), couponId, "HC", true, ctx.getConnection());
            }else{
            	// 一般查詢
            	tmpBalInfo = BalanceDbUtil.getHostCouponBal(ctx.getHostMode(), ctx.getCardInfo(), couponId, "HC", ctx.getConnection());
            }
            if (tmpBalInfo != null) {
				ArrayList<BonusBalInfo> balList = new ArrayList<BonusBalInfo>();
                for (int j = 0; j < tmpBalInfo.length; j++) {
                    // Entries with zero or negative quantity are dropped; if none remain,
                    // couponBal stays null, so null rather than an empty array is stored and
                    // paging is skipped.
                    if (tmpBalInfo[j].getQty() > 0.00D) {
                        balList.add(tmpBalInfo[j]);
                    }
                }
                if (balList.size() > 0) {
                    couponBal = new BonusBalInfo[0];
                    couponBal = balList.toArray(couponBal);
                }
            }

            ctx.setHostCouponBal(couponBal);

            BerTLV tlv = ctx.getLMSMsg();
            if ((tlv != null) && (tlv.hasTag(LMSTag.UploadDownloadController)) && (couponBal != null)) {
                TagFF64 tagFF64 = new TagFF64(tlv.getHexStr(LMSTag.UploadDownloadController));

                int hTotalCnt = couponBal.length;
                int tReceiveCnt = tagFF64.getReceiveCnt();
                // The received count is clamped to 0..total, e.g. 7 received with 5 coupons
                // becomes 5.
                if (tReceiveCnt < 0) {
                    tReceiveCnt = 0;
                } else if (tReceiveCnt > hTotalCnt) {
                    tReceiveCnt = hTotalCnt;
                }
                BlacklistInfo info = new BlacklistInfo();

                // With 12 coupons and a page size of 5, a first request gives records 1 to 5.
                // After 5 have been received it gives 6 to 10, and after 10 it gives 11 to 15, cut
                // down to 12.
                if (tReceiveCnt == 0) {
                    ctx.setBlacklistInfo(info);
                    info.setTotalNumOfBlacklist(hTotalCnt);
                    info.setStartRecNo(1);
                    info.setReceiveCnt(tReceiveCnt);
                    info.setEndRecNo(Math.min(hTotalCnt, LMSContext.getMaxBonus()));
                } else {
                    ctx.setBlacklistInfo(info);
                    info.setTotalNumOfBlacklist(hTotalCnt);
                    info.setStartRecNo(tReceiveCnt + 1);
                    info.setReceiveCnt(tReceiveCnt);
                    int end = info.getStartRecNo() + LMSContext.getMaxBonus() - 1;
                    info.setEndRecNo(end > hTotalCnt ? hTotalCnt : end);
                }

                logger.debug("star:" + info.getStartRecNo() + " end:" + info.getEndRecNo() + " tot:" + info.getTotalNumOfBlacklist().intValue());
                // If everything has been received, e.g. 12 of 12, start is 13 and end is 12, so
                // the page has length 0 and an empty array is stored.
                BonusBalInfo[] couponBalNew = new BonusBalInfo[info.getEndRecNo() - info.getStartRecNo() + 1];

                // Record numbers are 1-based, so the copy starts at index start - 1.
                System.arraycopy(couponBal, info.getStartRecNo() - 1, couponBalNew, 0, couponBalNew.length);
                // This replaces the full filtered list stored earlier, so later steps see only the
                // current page.
                ctx.setHostCouponBal(couponBalNew);
                logger.debug("len:" + couponBalNew.length);
            }
        }
    }
}
