/*
 * Looks up the card record for the transaction's card number and expiry date before the
 * transaction runs. It reuses a record already held in the context, and otherwise queries the
 * database over the context's connection and caches the result in the context for later steps.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.service.db.info.TbCardInfo;

/**
 * <pre>
 * 交易前作業: 查詢信用卡卡片資料
 * </pre>
 */
public class CardInfoFiller implements IFiller {
	private static final Logger logger = Logger.getLogger(CardInfoFiller.class);
	
	public CardInfoFiller() {
		super();
	}
	
	public void doFill(LMSContext ctx) throws SQLException, TxException {
		logger.debug("doFill(LMSContext ctx)");	
		
		String pan = ctx.getLMSCardNbr();
		String expir = ctx.getLMSCardExpirationDate();
		// If either the card number or the expiry date is missing, the step does nothing and
		// raises no error.
		if (pan != null && expir != null) {
			TbCardInfo cardInfo = ctx.getCardInfo();
			if (ctx.getCardInfo() == null) {
				cardInfo = LmsDbUtil.getCardInfo(pan, expir, ctx.getConnection());
				ctx.setCardInfo(cardInfo);
			}	
		
			// A miss, whether from the cache or the query, sets response code 1104 before
			// throwing.
			if (cardInfo == null) {
				ctx.setRcode("1104");
				throw new TxException(String.format("cannot find card info. cardno=%s expir=%s", pan, expir));
			}
		}
	}
}
