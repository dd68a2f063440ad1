/*
 * Fails an advice request when the context holds no original transaction. The test matches only a
 * null original transaction, and doAction always sets rcode 1824 and throws TxException without
 * doing any other work.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * 異常請求原交易查無資料
 */
public class ProcessAdviceNotFound implements IBizAction {
	private final static Logger logger = Logger.getLogger(ProcessAdviceNotFound.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		//orig txn is null
		return ctx.getOrigTxnInfo() == null;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		ctx.setRcode("1824");
		throw new TxException("Original txn data not found!");
	}

}
