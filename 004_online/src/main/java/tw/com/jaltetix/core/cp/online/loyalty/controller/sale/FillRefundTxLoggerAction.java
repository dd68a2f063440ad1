/*
 * Fills the refund transaction logger from the original transaction held in the context, in three
 * steps. It fills the transaction fields, then writes a detail row keyed by the original card
 * number, expiry date and LMS invoice number. Last, it fills the trace record looked up by that
 * same key on the context's connection. doActionTest always passes, so doAction relies on an
 * original transaction already being set. The controller's logger must be a TxLoggerSaleRefund, or
 * the cast fails.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerSaleRefund;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;

/**
 * 填寫 R record / L record 相關欄位
 */
public class FillRefundTxLoggerAction implements IBizAction {

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		//由原交易取得資料
		String cardNo = ctx.getOrigTxnInfo().getCardNo();
		String expiryDate = ctx.getOrigTxnInfo().getExpiryDate();
		String invoiceNo = ctx.getOrigTxnInfo().getLmsInvoiceNo();
		
		//Refund Logger
		TxLoggerSaleRefund txLogger = (TxLoggerSaleRefund)ctrl.getTxLogger();
		txLogger.fillTxnDb(ctx, ctx.getOrigTxnInfo());
		txLogger.insertTxnDtl(ctx, cardNo, expiryDate, invoiceNo);	//取原交易 LMS invoice No
		//TX_TRACE 原交易資料也需要
		TbTxnTraceInfo orgTxnTraceInfo = LmsDbUtil.getTbTxnTrace(cardNo, expiryDate, invoiceNo, ctx.getConnection());	//TODO 此處要查 PK 原交易 LMS INVOICE 
		txLogger.fillTxnTrace(ctx, orgTxnTraceInfo);
	}
	
}
