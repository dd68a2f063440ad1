/*
 * Turns the campaign award result held in the context into chip-card output. Each point coupon
 * whose id matches one of the card's chip bonus ids is added to the matching point slot. Every
 * other coupon becomes a paper coupon (id starting with '8') or an electronic coupon. The point
 * area and the electronic coupon list are put in the context empty and then filled, while the
 * paper coupon list is created in the context only when the first paper coupon appears. Nothing
 * happens unless both a chip mode and an award result are present.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Collections;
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
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * <pre>
 * 抓取活動取時回應值
 * </pre>
 */
public class ChipCampaignAwardFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(ChipCampaignAwardFiller.class);
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");

		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		//晶片Balance domain data
		String chipMode = ctx.getChipMode();
	    //brain return 訊息
		AwardOutput awardOutputC = ctx.getChipCampaignAward();
		
		if(chipMode != null && awardOutputC != null) {
			String [] chipBonusId = ctx.getChipBonusId();
			// A missing bonus id array counts as zero ids, so no coupon can match and every coupon
			// is treated as a coupon award.
			int numChipBonusId =  (chipBonusId != null) ? chipBonusId.length : 0;
			AwardContent [] awardContent = new AwardContent[0];
			// Copies the award content list into an array; null entries are skipped below.
			awardContent = (AwardContent []) awardOutputC.getAwardContentList().toArray(awardContent);
			
			PointCoupon [] pointCoupon = null;
			
			List <PointCoupon> list = null; 
			String id = null; 
			int idx = 0;
			
			//當awardContent有值，代表有奬勵，將回傳的點數格式化
			if (!ArraysUtil.isEmpty(awardContent)) {
				//Brain return 的HK AP Point資訊
				PointsDatesArea chipCounterAward = new PointsDatesArea();			
				// Both outputs are created only when there is at least one award content, so with
				// no awards the context's point and coupon awards are not touched.
				ctx.setChipCounterAward(chipCounterAward);
				AwardCouponList chipCouponAward = new AwardCouponList();
				ctx.setChipCouponAward(chipCouponAward);
			
				logger.debug("awardContent.length:" + awardContent.length);
				
				for (int i = 0 ; i < awardContent.length ; i++) {
					list = awardContent[i] != null ?  awardContent[i].getPointCouponList() : null;
					if(list != null) {
						for (idx = 0 ; idx < list.size(); idx++) {
							logger.debug(idx + ":" + list.get(idx));
						}					
						logger.debug("list.size:" + list.size());
						
						pointCoupon = new PointCoupon [0];
						pointCoupon = list.toArray(pointCoupon);
						logger.debug("pointCoupon.length:" + pointCoupon.length);
						
						for (int j = 0 ; j < pointCoupon.length ; j++) {
							if (pointCoupon[j] != null) {
								logger.debug(pointCoupon[j].toString());					
								id = pointCoupon[j].getId();
								logger.debug("Bonus ID = " + id);
								
								// Count Point (AP)
								//isMatch : if true, summary HK AP Point 計算後續點數
								boolean isMatch = false;
								int m = 0;
								// Searches the bonus ids in order and stops at the first match.
								// For example, with chip bonus ids {"A","B"}, a coupon with id "B"
								// and qty 5 adds 5 to slot 1 and sets slot 1's end date from the
								// coupon.
								for (m = 0 ; m < numChipBonusId ; m++){
									if(id.equals(chipBonusId[m])) {
										logger.debug("Match Bonus ID index = " + m);
										chipCounterAward.addPoint(m, pointCoupon[j].getQty());
										chipCounterAward.setEdate(m, pointCoupon[j].getEndDate());
										isMatch = true;
										break;
									}
								}
								
								// Add Coupon
								//isMatch : if false, put in HK AP Coupon bondID = 8*** 紙本兌換券
								if (!isMatch) {
									//紙本兌換券
									if (id.charAt(0) == '8') {
	                                    // Paper coupons go to a separate list created on first
	                                    // use, so that list stays null in the context when the
	                                    // awards hold none.
	                                    if ( ctx.getChipPaperCouponAward()  == null) {
	    	                                AwardCouponList chipPaperCouponAward = new AwardCouponList();
	    	                                ctx.setChipPaperCouponAward(chipPaperCouponAward);
	                                    }
	    	                            
	                                    AwardCoupon coupon = new AwardCoupon();
	                                    coupon.setId(id);
	                                    coupon.setStartDate(pointCoupon[j].getStartDate());
	                                    coupon.setEndDate(pointCoupon[j].getEndDate());
	                                    coupon.setQty(pointCoupon[j].getQty());
	    	                            ctx.getChipPaperCouponAward().mergeAdd(coupon);	                                
	                                //電子兌換券
									}else {									
										AwardCoupon coupon = new AwardCoupon();
										coupon.setId(id);
										coupon.setStartDate(pointCoupon[j].getStartDate());
										coupon.setEndDate(pointCoupon[j].getEndDate());
										coupon.setQty(pointCoupon[j].getQty());
										chipCouponAward.mergeAdd(coupon);
									}
								}
							}
						}
					}
				}
				// Only the electronic coupon list is sorted; the paper list is not sorted here.
				Collections.sort(chipCouponAward);
			}
		} 
	}
}
