/*
 * Routes refund messages to the first configured controller that accepts them, after rewriting the
 * message's processing code from the original transaction. processBiz calls setPcode before any
 * routing, so a refund whose original transaction is not found fails with a TxException and rcode
 * 1241. If no controller accepts, a D0 reject with rcode 1183 is returned.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

public class RefundDispatcher extends BaseController {
	private static final Logger logger = Logger
			.getLogger(RefundDispatcher.class);

	/**
	 * Candidate controllers in priority order; each element is cast to BaseController, and a null
	 * or empty list makes processBiz log an error and return null.
	 */
	private List ctrlerList;

	@Override
	public LMSContext processBiz(LMSContext ctx) throws SQLException,
			TxException {
		LMSContext respCtx = null;
		if (ctrlerList == null || ctrlerList.size() == 0) {
			logger.error("refund tx controller not setting.");
			return null;
		}
		setPcode(ctx);
		int ctrlSize = ctrlerList.size();

		logger.info("Process a message from refund.");
		BaseController ctrler = null;
		// The first controller whose isProcess is true handles the message and ends the loop, so
		// list order decides; the reject is built only when the last controller also declines.
		for (int i = 0; i < ctrlSize; i++) {
			ctrler = (BaseController) ctrlerList.get(i);
			if (ctrler.isProcess(ctx)) {
				respCtx = ctrler.processBiz(ctx);
				break;
			}
			if (i == (ctrlSize - 1)) {
				respCtx = (LMSContext) ctx.generateReject("D0");
				respCtx.setRcode("1183");
				logger.warn("No refund controller process the message :\n "
						+ ctx);
			}
		}
		return respCtx;
	}

	protected void setPcode(LMSContext ctx) throws TxException, SQLException {
		BerTLV tlv = ctx.getLMSMsg();
		String origData = tlv.getHexStr(0xFF34);
		String cardNo = ctx.getLMSCardNbr();
		String expiryDate = ctx.getLMSCardExpirationDate();
		TagFF34 ff34 = new TagFF34(origData);
		// The original transaction is looked up by card number, expiry date and the invoice
		// reference carried in tag FF34.
		TbOnlTxnInfo onlTxnInfo = LmsDbUtil.getTbOnlTxn(cardNo, expiryDate,
				ff34.getInvoiceRefNo(), ctx.getConnection());
		if (onlTxnInfo != null) {
			String pcode = onlTxnInfo.getPCode();
			// refund pcode: original pcode prefix with last digit '6'
			String nPcode = pcode.substring(0, 3) + '6';
			// The new code is written into tag FF21 of the request message, e.g. an original code
			// 1234 becomes 1236; a stored code shorter than three characters makes substring
			// throw.
			tlv.addHexStr(0xFF21, nPcode);
			logger.debug("set Lms pcode:" + nPcode + " : " + ctx.getLmsPcode());
		} else {
			ctx.setRcode("1241");
			throw new TxException("cannot find orig txn");
		}
	}

	public void setCtrlerList(List ctrlerList) {
		this.ctrlerList = ctrlerList;
	}

	public List getCtrlerList() {
		return ctrlerList;
	}
}
