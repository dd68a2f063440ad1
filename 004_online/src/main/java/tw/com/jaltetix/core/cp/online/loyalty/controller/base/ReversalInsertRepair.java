/*
 * Marks the balance-update detail rows of a reversed transaction with status '9'. It matches on
 * card number, expiry date and the original transaction's lms_invoice_no, whatever status the rows
 * currently have. It runs only when an original transaction is attached whose status is not '9'.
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

public class ReversalInsertRepair implements IBizAction {
	private static final Logger logger = Logger.getLogger(ReversalInsertRepair.class);
	/**
	 * Guard shared with the other reversal actions. doAction reads getOrigTxnInfo without its own
	 * null check.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
    {
        if (ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")) {
        	return true;
        }
        return false;
    }
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");

		// Unlike ReversalDownloadRepair, this matches lms_invoice_no rather than dw_lms_invoice_no
		// and has no status filter, so rows already at '9' are counted too.
		String sqlBalUpd=
				"Update TB_BAL_UPDATE_DTL Set status='9' Where card_no=? and expiry_date=? and lms_invoice_no=?";

		Vector<String> params= new Vector<String>();
		// Card number and expiry prefer the LMS message's values and fall back to the original
		// transaction's.
		params.add((ctx.getLMSCardNbr()!=null)?ctx.getLMSCardNbr():ctx.getOrigTxnInfo().getCardNo());
		params.add((ctx.getLMSCardExpirationDate()!=null)?ctx.getLMSCardExpirationDate():ctx.getOrigTxnInfo().getExpiryDate());
		params.add(ctx.getOrigTxnInfo().getLmsInvoiceNo());

		SqlResult sr = DbUtil.sqlAction(sqlBalUpd, params, ctx.getConnection());
		
		int cnt = sr.getRecordCount();
		// A count other than one is only logged as a warning.
		if(cnt != 1)
			logger.warn("reversal TB_BAL_UPDATE_DTL update count !=1 :" + cnt);

		else 
			logger.debug("update count:" + cnt);
	}
}
