/*
 * Adds the host point balances to the response as FF3E. addTag first decides from the bonus
 * inquiry type and the response code whether the tag is wanted. If it is, and a host mode is set,
 * it queries one balance per configured host bonus id through BalanceDbUtil on the context's
 * connection. It then writes those balances as a Points tag.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbCardInfo;

public class TagFF3EAction implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagFF3EAction.class);

	private ArrayList rcodeList;

	/**
	 * 將主機點數餘額以TagFF3E加入回應電文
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
			boolean isAddTag = true;

			String btype = respCtx.getBonusInquiryInfo() == null ? null : respCtx.getBonusInquiryInfo().getBonusType();
			if (respCtx.getBonusInquiryInfo() != null && btype != null) {
				// A bonus type other than P, A or X, compared without regard to case, blocks the
				// tag; missing inquiry info or a missing type leaves it allowed.
				if (!(btype.equalsIgnoreCase("P") || btype.equalsIgnoreCase("A") || btype.equalsIgnoreCase("X"))) {
					isAddTag = false;
				}
			}
			// With no list configured, the response code is not checked. "0000" always passes, and
			// any other code must appear in the list.
			if (rcodeList != null) {
				if (!"0000".equals(respCtx.getRcode())) {
					if (!rcodeList.contains(respCtx.getRcode())) {
						isAddTag = false;
					}
				}
			}
			logger.debug("addTag isAddTag = " + isAddTag);
			// 是否包含效期後查詢
			boolean includeUneffective = btype != null && btype.equalsIgnoreCase("X") ? true : false;
			logger.debug("includeUneffective = " + includeUneffective);

				/* Host Balance Inquiry */
				String hostMode = respCtx.getHostMode();

				if (hostMode != null && isAddTag) {
					TbCardInfo ci = respCtx.getCardInfo();
					String[] hostBonusIdArr = respCtx.getHostBonusId();
					Connection conn = respCtx.getConnection();
					Points tagFF3E = new Points(true);
					double sum[] = new double[LMSContext.getMaxPoint()];

					// The host bonus id array must be at least LMSContext.getMaxPoint() long.
					// Slots with a null id get no query and are not set on the Points object.
					for (int i = 0; i < sum.length; i++) {
						if(hostBonusIdArr[i] != null){
							sum[i] = BalanceDbUtil.getHostBalQty(hostMode, ci, hostBonusIdArr[i], includeUneffective, conn);
							tagFF3E.setPoint(i, sum[i]);
						}
					}
					logger.debug("TagFF3E Value = " + tagFF3E.toTag());
					respCtx.getLMSMsg().addHexStr(0xff3e, tagFF3E.toTag());
				}

		}
	}

	public ArrayList getRcodeList() {
		return rcodeList;
	}

	public void setRcodeList(ArrayList rcodeList) {
		this.rcodeList = rcodeList;
	}

}
