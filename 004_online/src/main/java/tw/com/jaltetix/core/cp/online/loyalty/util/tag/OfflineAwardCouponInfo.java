/*
 * Parses an offline coupon award area into coupon lists grouped by campaign id, plus one merged
 * list across all campaigns. The area repeats a block of a 12-character campaign id, a 2-character
 * tag, a 2-hex-digit byte length and then 34-character coupon records (8 id, 8 start date, 8 end
 * date, 10 quantity). Each record is added twice, once to its campaign's list and once through
 * mergeAdd into the merged list.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class OfflineAwardCouponInfo {
	private static final Logger logger = Logger.getLogger(OfflineAwardCouponInfo.class);
	
	/**
	 * Keyed by campaign id; a campaign id seen again appends to its existing list. Stays null when
	 * the area is null or empty, and so does merageAward.
	 */
	private Hashtable<String, AwardCouponList> eachCampaignAward;
	private AwardCouponList merageAward;
	
	public OfflineAwardCouponInfo() {}
	
	public OfflineAwardCouponInfo(String awardArea) {
		logger.debug("create OfflineAwardCouponInfo = " + awardArea);
		int lenOfAward = (awardArea != null) ? awardArea.length() : 0;
		if(lenOfAward > 0) {
			int currentPos = 0;
			int lenLen = 2;
			int c1Len = 2;
			int cidLen = 12;
			int couponIdLen = 8;
			int sdateLen = 8;
			int edateLen = 8;
			int qtyLen = 10;
			
			String camapignId, c1Tag, tmp;
			int subTagDataLen = 0;
			eachCampaignAward = new Hashtable<String, AwardCouponList>();
			merageAward = new AwardCouponList();
			AwardCouponList tmpCouponList = null;
			AwardCoupon tmpCoupon = null, tmpCoupon2 = null;
			// The loop needs room for a full campaign id. Each later field is bounds-checked, and
			// a short or unparsable field ends the constructor, keeping whatever was already
			// collected, including a campaign entry with no coupons.
			while (lenOfAward > currentPos && currentPos+cidLen <= lenOfAward) {
				camapignId = awardArea.substring(currentPos, (currentPos+=cidLen));
				logger.debug("camapignId = " + camapignId);
				
				tmpCouponList = eachCampaignAward.get(camapignId);
				if (tmpCouponList == null) {
					tmpCouponList = new AwardCouponList();
					eachCampaignAward.put(camapignId, tmpCouponList);
				}
				
				if (currentPos+c1Len > lenOfAward) return;
				c1Tag = awardArea.substring(currentPos, (currentPos+=c1Len));
				logger.debug("c1Tag = " + c1Tag);
				
				if (currentPos+lenLen > lenOfAward) return;
				tmp = awardArea.substring(currentPos, (currentPos+=lenLen));
				try {
					// The length counts bytes at two hex characters each: "44" is 68 bytes, or 136
					// characters, which the division below turns into four coupons.
					subTagDataLen = Integer.parseInt(tmp, 16)*2;
					logger.debug("subTagDataLen = " + subTagDataLen);
				}
				catch (NumberFormatException nfe) {
					logger.debug(nfe.toString());
					return;
				}				
				
				if (currentPos+subTagDataLen > lenOfAward) return;
				int numLoop = subTagDataLen / (couponIdLen+sdateLen+edateLen+qtyLen);
				logger.debug("numLoop = " + numLoop);
				
				String couponId, startDate, endDate, qty;
				for (int i=0; i<numLoop; i++) {
					tmpCoupon = new AwardCoupon();
					tmpCoupon2 = new AwardCoupon();
					couponId = awardArea.substring(currentPos, (currentPos+=couponIdLen));
					logger.debug("couponId = " + couponId);
					
					startDate = awardArea.substring(currentPos, (currentPos+=sdateLen));
					logger.debug("startDate = " + startDate);
					
					endDate = awardArea.substring(currentPos, (currentPos+=edateLen));
					logger.debug("endDate = " + endDate);
					
					qty = awardArea.substring(currentPos, (currentPos+=qtyLen));
					logger.debug("qty = " + qty);
					
					tmpCoupon.setId(couponId);
					tmpCoupon.setStartDate(startDate);
					tmpCoupon.setEndDate(endDate);
					// The 10-digit quantity carries two implied decimals, so "0000012345" becomes
					// 123.45.
					tmpCoupon.setQty(Double.parseDouble(qty)/100.0);
					tmpCouponList.add(tmpCoupon);
					
					// This second coupon, with the same values, goes to the merged list, so the
					// campaign list never holds the object passed to mergeAdd.
					tmpCoupon2.setId(couponId);
					tmpCoupon2.setStartDate(startDate);
					tmpCoupon2.setEndDate(endDate);
					tmpCoupon2.setQty(Double.parseDouble(qty)/100.0);
					merageAward.mergeAdd(tmpCoupon2);
				}
			}
		}
	}

	public Hashtable<String, AwardCouponList> getEachCampaignAward() {
		return eachCampaignAward;
	}

	public AwardCouponList getMerageAward() {
		return merageAward;
	}

	public void setMerageAward(AwardCouponList merageAward) {
		this.merageAward = merageAward;
	}

}
