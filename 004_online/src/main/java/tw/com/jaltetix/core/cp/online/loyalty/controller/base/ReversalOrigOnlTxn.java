/*
 * Sets the TB_ONL_TXN row of the transaction referenced by the incoming message back to status
 * '1'. The invoice number comes from tag FF34 of the LMS message rather than from the
 * original-transaction info. The card number and expiry come from the context's card info. It runs
 * only when an original transaction is attached whose status is not '9'.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class ReversalOrigOnlTxn implements IBizAction
{
    private static final Logger logger = Logger.getLogger(ReversalOrigOnlTxn.class);
    
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
    	if (ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")) {
    		return true;
    	}
    	return false;
    }
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        String cardNo=ctx.getCardInfo().getCardNo();
        String expiryDate=ctx.getCardInfo().getExpiryDate();
        // The FF34 value is read as a hex string and parsed by TagFF34. Its invoice reference
        // number selects the row to update.
        String origData = tlv.getHexStr(0xFF34);
        TagFF34 ff34 = new TagFF34(origData);
        String orgLmsInvoiceNo = ff34.getInvoiceRefNo();
        String sqlOnlTxn=
			"Update TB_ONL_TXN Set status=? Where card_no=? and expiry_date=? and lms_invoice_no=? ";

		Vector<String> params= new Vector<String>();
		// The status is bound as a parameter and fixed here to '1'.
		params.add("1");
		params.add(cardNo);
		params.add(expiryDate);
		params.add(orgLmsInvoiceNo);

		SqlResult sr = DbUtil.sqlAction(sqlOnlTxn, params, ctx.getConnection());
		
		int cnt = sr.getRecordCount();
		// A count other than one, such as no row for that invoice, is only logged as a warning.
		if(cnt != 1)
			logger.warn("reversal TB_ONL_TXN update count !=1 :" + cnt);
	}


}
