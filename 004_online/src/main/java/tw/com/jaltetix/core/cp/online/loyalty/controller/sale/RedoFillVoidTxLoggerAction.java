/*
 * Records the void of an earlier sale in a fixed order. The stored original transaction row is
 * first updated through the controller's TxLoggerSaleVoid. Detail rows are then inserted under the
 * original card, expiry date and LMS invoice number, and finally the original trace row is fetched
 * and filled.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerSaleVoid;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;

public class RedoFillVoidTxLoggerAction implements IBizAction {

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		
		TbOnlTxnInfo onlTxnInfoSale = ctx.getOrigTxnInfo();
		// The cast throws ClassCastException unless the controller's logger is a TxLoggerSaleVoid.
		TxLoggerSaleVoid loggerVoid = (TxLoggerSaleVoid)ctrl.getTxLogger();
		//update tb_onl_txn
		loggerVoid.updateTxnDb(ctx, onlTxnInfoSale);
		// The transaction info on ctx is cleared once the update has run and before the detail
		// insert.
		ctx.setOnlTxnInfo(null);
		
		//insert tb_onl_txn_dtl
		loggerVoid.insertTxnDtl(ctx, onlTxnInfoSale.getCardNo(), onlTxnInfoSale.getExpiryDate(), onlTxnInfoSale.getLmsInvoiceNo());
		// The detail info on ctx is likewise cleared after the insert and before the trace step.
		ctx.setOnlTxnDtlInfo(null);
		
		//update tb_txn_trace
		TbTxnTraceInfo orgTxnTraceInfo = LmsDbUtil.getTbTxnTrace(onlTxnInfoSale.getCardNo(), onlTxnInfoSale.getExpiryDate(), onlTxnInfoSale.getLmsInvoiceNo(), ctx.getConnection());
		loggerVoid.fillTxnTrace(ctx, orgTxnTraceInfo);
	}
	
}
