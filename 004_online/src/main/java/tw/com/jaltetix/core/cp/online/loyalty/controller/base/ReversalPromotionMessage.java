/*
 * Takes back one download of each active promotion message for the card whose validity window
 * covers the original transaction's time, by decrementing DW_CNT in TB_PROMOTION_MSG. doActionTest
 * gates it on an original transaction that exists and is not in status 9.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class ReversalPromotionMessage implements IBizAction {
	private static final Logger logger = Logger.getLogger(ReversalPromotionMessage.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// only when the original transaction exists and is not yet reversed (status 9)
		if(ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9"))
					return true;
		return false;
	
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		// 考慮原交易的時間
		StringBuffer update = new StringBuffer();
		// TB_PROMOTION_MSG 訊息剩餘下載次數-1
		update.append("update TB_PROMOTION_MSG set DW_CNT = DW_CNT - 1");
		update.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
		// Date and time are compared as separate columns, so a message matches only if its start
		// time alone is not after the original time, whatever the dates.
		update.append(" and VALID_SDATE <= ? and VALID_STIME <= ?");
		update.append(" and VALID_EDATE >= ? and VALID_ETIME >= ?");
		update.append(" and STATUS ='1'");
		Vector<String> params = new Vector<String>();
		// Card number and expiry from the context are preferred; the original transaction's values
		// are the fallback.
		params.add((ctx.getLMSCardNbr() != null)?ctx.getLMSCardNbr():ctx.getOrigTxnInfo().getCardNo());
		params.add((ctx.getLMSCardExpirationDate() != null)?ctx.getLMSCardExpirationDate():ctx.getOrigTxnInfo().getExpiryDate());
		// The original date and time each fill two slots, once as lower and once as upper bound.
		params.add(ctx.getOrigTxnInfo().getTxnDate());
		params.add(ctx.getOrigTxnInfo().getTxnTime());
		params.add(ctx.getOrigTxnInfo().getTxnDate());
		params.add(ctx.getOrigTxnInfo().getTxnTime());
		DbUtil.sqlAction(update.toString(), params, ctx.getConnection());
	}
}
