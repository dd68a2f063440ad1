/*
 * Records a refund void advice in the balance-update tables through
 * AdviceUtil.insertAdviceBalUpdate. It passes the invoice from FF2F and the advice flag from FF35,
 * and runs only when the context already holds an original transaction.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * RefundAdvice Void 寫入 TB_BAL_UPDATE & TB_BAL_UPDATE_DTL
 */
public class RefundVoidAdviceInsertRepair implements IBizAction {		
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getOrigTxnInfo() != null) return true;
		
		return false;
	}	

	/**
	 * 寫入 advice to TB_BAL_UPDATE & TB_BAL_UPDATE_DTL
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		
		// The FF35 value is passed through unchanged; AdviceUtil decides what it means.
		String adviceFlag = tlv.getHexStr(0xFF35);			
		AdviceUtil.insertAdviceBalUpdate(ctx,adviceFlag,lmsInvoiceNo,true,false);
	}	
}
