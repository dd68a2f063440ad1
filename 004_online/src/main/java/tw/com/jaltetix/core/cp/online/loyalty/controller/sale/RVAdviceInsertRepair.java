/*
 * Records an advice balance update for a reversal repair, using the invoice number and advice flag
 * read from the incoming message rather than from the original transaction. doActionTest runs it
 * only when an original transaction is in the context. Unlike ProcessAdviceFound, it does not
 * check the original's advice flag before inserting.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class RVAdviceInsertRepair implements IBizAction{

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if(ctx.getOrigTxnInfo()!=null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		
		
		//取出 LMS Invoice No (FF2F) 和 Advice Flag (FF35)
		BerTLV tlv = ctx.getLMSMsg();  //TODO 還是傳入原交易
		
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		String adviceFlag = tlv.getHexStr(0xFF35);
		
		
		AdviceUtil.insertAdviceBalUpdate(ctx, adviceFlag, lmsInvoiceNo, true, true);
		
	}

	

}
