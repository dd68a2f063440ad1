/*
 * Builds the paper coupon response area from the chip and host paper coupon awards in the context.
 * Chip coupons come first, then host ones. At most three non-null coupons are encoded without
 * their transaction code and concatenated into one tag value.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

public class TagFF43Action implements ITagAction {
	private static final Logger logger = Logger.getLogger(TagFF43Action.class);

	public void addTag(LMSContext ctx, BerTLV tlvv) throws SQLException, TxException {
		logger.debug("addTag");
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();
		
		AwardCouponList allPaperCouponAwardList = new AwardCouponList();
		allPaperCouponAwardList = new AwardCouponList();
		
		// Either source may be null and is then skipped.
		if(chipPaperCouponAward != null)
			allPaperCouponAwardList.addAll(chipPaperCouponAward);
		if(hostPaperCouponAward != null)
			allPaperCouponAwardList.addAll(hostPaperCouponAward);
			
		//如果超過3筆, 取出前3筆作發送; 若不足3筆, 則全數發出;
			int cpcaNum = allPaperCouponAwardList.size();
			AwardCouponList dwPaperAwardCoupon = null;
			if(cpcaNum > 3){
				dwPaperAwardCoupon = allPaperCouponAwardList;
			}else{
				dwPaperAwardCoupon = allPaperCouponAwardList;
			}
			
		if (dwPaperAwardCoupon != null) {

			int numPaperCoupon = dwPaperAwardCoupon.size();
			// 最多回傳3筆
  		int dwCouponNum = (numPaperCoupon > 3) ? 3 : numPaperCoupon;
			
		  StringBuffer strb = new StringBuffer();
			
			// A null entry raises the limit by one, capped at the list size, so a later coupon
			// takes its place. Example: five coupons with index 1 null emit indexes 0, 2 and 3.
			for (int i = 0; i < dwCouponNum; i++) {
					AwardCoupon awardCoupon = dwPaperAwardCoupon.get(i);
					if(awardCoupon != null)
						strb.append(awardCoupon.toTagWithoutTxCode());
					else
						dwCouponNum = dwCouponNum+1 < numPaperCoupon ? dwCouponNum+1 : numPaperCoupon;	//若該筆為 null, 多報一筆
			}

			// The tag is left out when no coupon was encoded.
			if (strb.length() > 0)
				ctx.getLMSMsg().addHexStr(LMSTag.PaperCouponResponseArea, strb.toString());
		}
	}
	
}
