/*
 * Flags the original online transaction as reversed. The TB_ONL_TXN row for the card, the expiry
 * date and the original lms_invoice_no gets status '9', with the context's host date and time
 * stored as its reversal date and time. It runs only when an original transaction is attached
 * whose status is not '9'.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class ReversalOnlTxn implements IBizAction {
	private static final Logger logger = Logger.getLogger(ReversalOnlTxn.class);
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
    {
        if (ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")) {
        	return true;
        }
        return false;
    }
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        
        String sqlOnlTxn=
			"Update TB_ONL_TXN Set status='9', reversal_date=?, reversal_time=? Where card_no=? and expiry_date=? and lms_invoice_no=? ";

		Vector<String> params= new Vector<String>();
		// Host date and time are bound first because the SET clause's placeholders come before
		// those of the WHERE clause.
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		// Card number and expiry prefer the message's values and fall back to the original
		// transaction's.
		params.add((ctx.getLMSCardNbr()!=null)?ctx.getLMSCardNbr():ctx.getOrigTxnInfo().getCardNo());
		params.add((ctx.getLMSCardExpirationDate()!=null)?ctx.getLMSCardExpirationDate():ctx.getOrigTxnInfo().getExpiryDate());
		params.add(ctx.getOrigTxnInfo().getLmsInvoiceNo());

		SqlResult sr = DbUtil.sqlAction(sqlOnlTxn, params, ctx.getConnection());
		
		int cnt = sr.getRecordCount();
		// A count other than one is only logged. Unlike the repair actions, nothing is logged on
		// success.
		if(cnt != 1)
			logger.warn("reversal TB_ONL_TXN update count !=1 :" + cnt);
	}
}
