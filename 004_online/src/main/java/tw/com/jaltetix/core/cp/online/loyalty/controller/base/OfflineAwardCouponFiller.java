package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardCouponInfo;

/**
 * 離線交易的優惠券獎勵: the coupons that the terminal awarded offline, per campaign, from the
 * offline campaign coupon award area (FF6B) of the upload.
 */
public class OfflineAwardCouponFiller implements IBizFiller {
	private static final Logger logger = Logger.getLogger(OfflineAwardCouponFiller.class);

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		String area = ctx.getLMSMsg().getHexStr(LMSTag.OfflineCampaignCouponAwardArea);
		logger.debug("offline coupon award area = " + area);
		ctx.setOfflineAwardCouponInfo(new OfflineAwardCouponInfo(area));
	}
}
