/*
 * Compares the transaction amount carried in the message's ff34 original-data tag with the stored
 * amount of the original transaction, and rejects a mismatch with rcode 1244.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class RVAmtValidator implements IBizAction {
	private final static Logger logger = Logger.getLogger(RVAmtValidator.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// orig txn not null
		return ctx.getOrigTxnInfo() != null;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		BerTLV lmsMsg = ctx.getLMSMsg();
		// 原交易資料
		String origData = lmsMsg.getHexStr(0xff34);
		// The hex string of tag ff34 is parsed into its fields, including the transaction amount.
		TagFF34 txData = new TagFF34(origData);

		// 比對CONTENT FF34入的txAmt與原交易金額
		double inputTxAmt = 0;
		double orgTxAmt = 0;
		// amt not null
		if (txData.getTxAmt() != null && ctx.getOrigTxnInfo().getTxnAmt() != null) {
			inputTxAmt = AmountUtil.amtValue(txData.getTxAmt());
			orgTxAmt = ctx.getOrigTxnInfo().getTxnAmt().doubleValue();

			// 如果交易金額>0且收到的原始金額與交易金額不相同時拋出異常
			if (inputTxAmt > 0 && orgTxAmt != inputTxAmt) {
				ctx.setRcode("1244");
				throw new TxException(String.format("inputTxAmt(%s) != orgTxAmt (%s)", inputTxAmt, orgTxAmt));
			}
		}
	}

}
