/*
 * Handles a sale advice when the original sale was found: it checks the advice against the
 * controller's accepted LMS processing codes, inserts an advice balance-update row, and updates
 * the balance-update status. Both writes receive the message's advice flag and LMS invoice number.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * sale advice found
 * <br>advice into tb_advice_bal_update
 *
 */
public class SaleAdviceFound implements IBizAction {

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// Always selected; doAction itself does nothing when there is no original transaction.
		return true;
	}
	
	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		TbOnlTxnInfo onlTxnInfoSale = ctx.getOrigTxnInfo();
		if (onlTxnInfoSale != null) {
			BerTLV tlv = ctx.getLMSMsg();
			String adviceFlag = tlv.getHexStr(LMSTag.AdviceFlag);
			String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
			
			int[] allowCode = ((BaseController) ctrl).getAcceptLmsProcCodeArray();			
			// The check runs before both writes. The final false argument is passed through
			// unchanged.
			AdviceUtil.checkAdvice(allowCode, onlTxnInfoSale, ctx, false);
			insertAdviceBalUpdate(ctx, adviceFlag, lmsInvoiceNo);
			updateDwBalUpdateStatus(ctx, adviceFlag, lmsInvoiceNo);

		}
	}
	
	protected void insertAdviceBalUpdate(LMSContext ctx, String adviceFlag, String lmsInvoiceNo) throws SQLException {
		AdviceUtil.insertAdviceBalUpdate(ctx, adviceFlag, lmsInvoiceNo);
	}	

	protected void updateDwBalUpdateStatus(LMSContext ctx, String adviceFlag, String lmsInvoiceNo) throws SQLException {
		// Passes the status values "0" and "1" to AdviceUtil, which uses them to update the
		// status.
		AdviceUtil.updateDwBalUpdateStatus(ctx, adviceFlag, lmsInvoiceNo, "0", "1");
	}
	
}
