/*
 * Parses an offline points award area into a PointsDatesArea per campaign id, plus one merged
 * PointsDatesArea. Each campaign block is a 12-character id, a 2-character tag, a 2-hex-digit byte
 * length and then 20-character records (2 point type, 8 end date, 10 quantity). Every record adds
 * its quantity to slot 4 of both areas and keeps the later end date in each, with mergeEdate
 * holding the merged date at the latest one seen. Unlike the coupon parser, a malformed block
 * breaks out of the loop so that a warning can be logged for the unread data.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class OfflineAwardPointsInfo {
	private static final Logger logger = Logger.getLogger(OfflineAwardPointsInfo.class);
	private Hashtable<String, PointsDatesArea> eachCampaignAward;
	private PointsDatesArea merageAward;
	
	public OfflineAwardPointsInfo() {}
	
	public OfflineAwardPointsInfo(String awardArea) {
		logger.debug("create OfflineAwardPointsInfo = " + awardArea);
		int lenOfAward = (awardArea != null) ? awardArea.length() : 0;
		if(lenOfAward > 0) {
			logger.debug("lenOfAward = " + lenOfAward);
			
			int currentPos = 0;
			String tmp;
			int c1Len = 2;
			int lenLen = 2;
			int cidLen = 12;
			int subTagDataLen = 0;
			
			String camapignId, c1Tag;
			PointsDatesArea tmpPointsArea = null;
			eachCampaignAward = new Hashtable<String, PointsDatesArea>();
			merageAward = new PointsDatesArea();
			int POINTTYPE_LEN = 2;
			int EDATE_LEN = 8;
			int QTY_LEN = 10;
			// Each pass consumes one campaign block; repeated ids accumulate into the same area.
			while (lenOfAward > currentPos && currentPos+cidLen <= lenOfAward) {
				camapignId = awardArea.substring(currentPos, (currentPos+=cidLen));
				logger.debug("camapignId = " + camapignId);
				tmpPointsArea = eachCampaignAward.get(camapignId);
				if(tmpPointsArea == null) {
					tmpPointsArea = new PointsDatesArea();
					eachCampaignAward.put(camapignId, tmpPointsArea);
				}
				
				if(currentPos+c1Len > lenOfAward) break; 
				c1Tag = awardArea.substring(currentPos, (currentPos+=c1Len));
				logger.debug("c1Tag = " + c1Tag);
				
				subTagDataLen = 0;
				if(currentPos+lenLen > lenOfAward) break;
				tmp = awardArea.substring(currentPos, (currentPos+=lenLen));
				try {
					// The byte count is doubled to characters: "28" is 40 bytes, or 80 characters,
					// giving four 20-character records.
					subTagDataLen = Integer.parseInt(tmp, 16)*2;
					logger.debug("subTagDataLen = " + subTagDataLen);
				}
				catch (NumberFormatException nfe) {
					logger.debug(nfe.toString());
					break;
				}				
				if(currentPos+subTagDataLen > lenOfAward) break;
				int numLoop = subTagDataLen / (POINTTYPE_LEN+EDATE_LEN+QTY_LEN);
				logger.debug("numLoop = " + numLoop);
				
				String pointType, endDate, qty;
				int pointPos = 0;
				for(int i=0; i<numLoop; i++) {
					pointType = awardArea.substring(currentPos, (currentPos+=POINTTYPE_LEN));
					logger.debug("pointType = " + pointType);
					
					endDate = awardArea.substring(currentPos, (currentPos+=EDATE_LEN));
					logger.debug("endDate = " + endDate);
					
					qty = awardArea.substring(currentPos, (currentPos+=QTY_LEN));
					logger.debug("qty = " + qty);
					
					// offline award points are always stored at position 4
					pointPos = 4;
					// Slot 4 must exist, so LMSContext.getMaxPoint() has to be at least 5. End
					// dates are compared as longs, so they must be all-digit strings; an equal or
					// earlier date leaves the stored one unchanged.
					if(pointPos >= 0) {
						String curr_edate = tmpPointsArea.getEdate(pointPos);
						if(curr_edate != null) {
							if(Long.parseLong(curr_edate) < Long.parseLong(endDate)) {
								tmpPointsArea.setEdate(pointPos, endDate);
								mergeEdate(pointPos, endDate);
							}
						}
						else {
							tmpPointsArea.setEdate(pointPos, endDate);
							mergeEdate(pointPos, endDate);
						}
						// Quantities carry two implied decimals and are summed into both areas
						// with plain double addition.
						tmpPointsArea.setPoint(pointPos, (tmpPointsArea.getPoint(pointPos)+(Double.parseDouble(qty)/100.0)));
						merageAward.setPoint(pointPos, (merageAward.getPoint(pointPos)+(Double.parseDouble(qty)/100.0)));
					}					
				}
			}
			
			// Reached after a break, or when the leftover characters cannot hold a campaign id.
			if(lenOfAward > currentPos) {
				logger.warn("Parse Offline Award Points Fail !");
			}
		}
	}

	/**
	 * Raises the merged end date for a slot only when it is unset or earlier than endDate, so it
	 * tracks the maximum across all campaigns.
	 */
	private void mergeEdate(int pointPos, String endDate) {
		String mergedEdate = merageAward.getEdate(pointPos);
		if(mergedEdate == null || Long.parseLong(mergedEdate) < Long.parseLong(endDate)) {
			merageAward.setEdate(pointPos, endDate);
		}
	}

	public Hashtable<String, PointsDatesArea> getEachCampaignAward() {
		return eachCampaignAward;
	}

	public PointsDatesArea getMerageAward() {
		return merageAward;
	}

	public void setMerageAward(PointsDatesArea merageAward) {
		this.merageAward = merageAward;
	}

}
