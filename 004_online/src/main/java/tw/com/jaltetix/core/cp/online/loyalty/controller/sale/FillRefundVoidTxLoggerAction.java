/*
 * Fills the refund-void transaction logger from the original refund transaction in the context, in
 * three steps. It fills the transaction fields, writes a detail row keyed by that refund's card
 * number, expiry date and LMS invoice number, and fills the trace record found by the same key.
 * Unlike the refund and void fillers, doActionTest skips this action when no original transaction
 * is set.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerSaleRefundVoid;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;

public class FillRefundVoidTxLoggerAction implements IBizAction {

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if(ctx.getOrigTxnInfo()!=null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		//由原交易取得資料
		TbOnlTxnInfo onlTxnInfoRefund = ctx.getOrigTxnInfo();

		//Refund Void Logger
		TxLoggerSaleRefundVoid txLogger = (TxLoggerSaleRefundVoid)ctrl.getTxLogger();
		txLogger.fillTxnDb(ctx, onlTxnInfoRefund);
		txLogger.insertTxnDtl(ctx, onlTxnInfoRefund.getCardNo(), onlTxnInfoRefund.getExpiryDate(), onlTxnInfoRefund.getLmsInvoiceNo());	//取原交易 LMS invoice No
		//TX_TRACE 原交易資料也需要
		TbTxnTraceInfo orgTxnTraceInfo = LmsDbUtil.getTbTxnTrace(onlTxnInfoRefund.getCardNo(), onlTxnInfoRefund.getExpiryDate(), onlTxnInfoRefund.getLmsInvoiceNo(), ctx.getConnection());	//TODO 此處要查 PK 原交易 LMS INVOICE 
		txLogger.fillTxnTrace(ctx, orgTxnTraceInfo);
	}

	
	


}
