/*
 * Fills the void transaction logger from the original transaction in the context. It fills the
 * transaction fields, writes a detail row keyed by the original card number, expiry date and LMS
 * invoice number, then fills the trace record looked up by that key on the context's connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerSaleVoid;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;

public class FillVoidTxLoggerAction implements IBizAction {
	
	/**
	 * Always passes, so the caller must make sure an original transaction is already in the
	 * context before doAction reads it.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		//由原交易取得資料
		String cardNo = ctx.getOrigTxnInfo().getCardNo();
		String expiryDate = ctx.getOrigTxnInfo().getExpiryDate();
		String invoiceNo = ctx.getOrigTxnInfo().getLmsInvoiceNo();
		
		//Void Logger
		TxLoggerSaleVoid txLogger = (TxLoggerSaleVoid)ctrl.getTxLogger();
		txLogger.fillTxnDb(ctx, ctx.getOrigTxnInfo());
		txLogger.insertTxnDtl(ctx, cardNo, expiryDate, invoiceNo);	//取原交易 LMS invoice No
		//TX_TRACE 原交易資料也需要 
		TbTxnTraceInfo orgTxnTraceInfo = LmsDbUtil.getTbTxnTrace(cardNo, expiryDate, invoiceNo, ctx.getConnection());	//TODO 此處要查 PK 原交易 LMS INVOICE 
		txLogger.fillTxnTrace(ctx, orgTxnTraceInfo);
	}
}
