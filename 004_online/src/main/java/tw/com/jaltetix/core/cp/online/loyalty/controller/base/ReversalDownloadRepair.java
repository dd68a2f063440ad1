/*
 * Reverts the balance-update detail rows tied to a reversed transaction. Rows matching the card
 * number, the expiry date and the original transaction's dw_lms_invoice_no that are in status '1'
 * are set back to '0'. It runs only while an original transaction is attached whose status is not
 * '9'.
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

public class ReversalDownloadRepair implements IBizAction {
	private static final Logger logger = Logger.getLogger(ReversalDownloadRepair.class);
	/**
	 * Returns true only when an original transaction is attached and its status is not '9'.
	 * doAction reads getOrigTxnInfo without its own null check.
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
        
        String sqlBalUpd=
			"Update TB_BAL_UPDATE_DTL Set status='0' Where card_no=? and expiry_date=? and dw_lms_invoice_no=? and status='1' ";

		Vector<String> params= new Vector<String>();
		// Card number and expiry come from the incoming LMS message when present, and otherwise
		// fall back to the original transaction's values.
		params.add((ctx.getLMSCardNbr()!=null)?ctx.getLMSCardNbr():ctx.getOrigTxnInfo().getCardNo());
		params.add((ctx.getLMSCardExpirationDate()!=null)?ctx.getLMSCardExpirationDate():ctx.getOrigTxnInfo().getExpiryDate());
		params.add(ctx.getOrigTxnInfo().getLmsInvoiceNo());

		SqlResult sr = DbUtil.sqlAction(sqlBalUpd, params, ctx.getConnection());
		
		// Any count other than one, including zero, is only logged as a warning and does not fail
		// the transaction.
		int cnt = sr.getRecordCount();
		if(cnt != 1)
			logger.warn("reversal TB_BAL_UPDATE_DTL update count !=1 :" + cnt);

		else
			logger.debug("update count:" + cnt);
	}

}
