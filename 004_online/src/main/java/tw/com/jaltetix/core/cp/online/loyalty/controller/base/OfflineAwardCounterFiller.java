package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardPointsInfo;

/**
 * 離線交易的點數獎勵: the points that the terminal awarded offline, per campaign, from the
 * offline campaign points award area (FF6C) of the upload.
 */
public class OfflineAwardCounterFiller implements IBizFiller {
	private static final Logger logger = Logger.getLogger(OfflineAwardCounterFiller.class);

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		String area = ctx.getLMSMsg().getHexStr(LMSTag.OfflineCampaignPointsAwardArea);
		logger.debug("offline points award area = " + area);
		ctx.setOfflineAwardPointsInfo(new OfflineAwardPointsInfo(area));
	}
}
