/*
 * Handles a repair request whose original transaction was found. doActionTest admits the request
 * only when the context holds an original transaction. doAction validates the advice against the
 * controller's accepted processing codes. If the original's advice flag is "00", it then records a
 * balance repair and updates the advice flag, using the invoice number and flag read from the
 * incoming message.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.repair;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class ProcessAdviceFound implements IBizAction{
	static private final Logger logger = Logger.getLogger(ProcessAdviceFound.class);
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if(ctx.getOrigTxnInfo()!=null)
			return true;
		else 
			return false;
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");		

		BerTLV tlv = ctx.getLMSMsg();
		//取出 LMS Invoice No (FF2F) 和 Advice Flag (FF35)
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		String adviceFlag = tlv.getHexStr(0xFF35);
		// The cast assumes the controller is a BaseController; any other controller type throws
		// ClassCastException here.
		int allowCode[] = ((BaseController)ctrl).getAcceptLmsProcCodeArray();
		AdviceUtil.checkAdvice(allowCode, ctx.getOrigTxnInfo(), ctx, true);

		//檢查是否要做advice 
		if(ctx.getOrigTxnInfo().getAdviceFlag().equals("00")){
			//3.修正餘額 - 不檢查back up
			AdviceUtil.insertRepairAdviceBalUpdate(ctx, adviceFlag, lmsInvoiceNo);
			//4.更改advice 欄位
			AdviceUtil.updateAdviceFlag(ctx, adviceFlag, lmsInvoiceNo);
		}

	}

}
