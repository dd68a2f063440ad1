/*
 * Adds the host coupon balances to the response as FF3F by joining each balance entry's
 * toPartTagFF3F string in array order.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;

public class TagFF3FAction implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagFF3FAction.class);

	/**
	 * 將主機票券餘額以TagFF3F加入回應電文
	 * 
	 * @param respCtx
	 *            LMSContext
	 * @param respTlv
	 *            not used
	 * @exception SQLException
	 *                SQL Exception
	 */
	public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
		if (respCtx != null) {
			logger.debug("addTag");

			if (respCtx.getHostCouponBal() != null && respCtx.getHostCouponBal().length > 0) {

				// At most LMSContext.getMaxBonus() entries are used; for example, five balances
				// with a maximum of three yield three parts.
				int currentNumOfCouponSet = (respCtx.getHostCouponBal().length >= LMSContext.getMaxBonus() ? LMSContext.getMaxBonus() : respCtx.getHostCouponBal().length);
				StringBuffer tagFF3F = new StringBuffer();
				for (int i = 0; i < currentNumOfCouponSet; i++) {
					if (respCtx.getHostCouponBal()[i] != null) {
						tagFF3F.append(respCtx.getHostCouponBal()[i].toPartTagFF3F());
					} else {
						// The first null entry ends the scan, so entries after a gap are not sent;
						// if the first entry is null, no tag is added.
						break;
					}
				}

				if (tagFF3F.toString().length() > 0) {
					respCtx.getLMSMsg().addHexStr(0xff3f, tagFF3F.toString());
				}
			}

		}
	}

}
