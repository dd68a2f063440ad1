/*
 * Reverses an earlier appoint-reload by returning the grants it used to the unused state.
 * doActionTest allows the step only when the original transaction is present and its status is not
 * '9'. doAction then checks the reversal against the controller's accepted processing codes and
 * resets the TB_APPOINT_RELOAD rows that the original transaction marked.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.pointreload;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * 指定贈點沖銷作業.
 * 
 */
public class ProcessReversalFound implements IBizAction {
	
	private static final Logger logger = Logger.getLogger(ProcessReversalFound.class);
	
	public ProcessReversalFound() {
	}
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// 取得原交易.
		if (ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")){
			return true;
		} else {
			return false;
		}
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		
		// 檢查是否符合沖銷條件.
    	int[] allowCode = ((BaseController)ctrl).getAcceptLmsProcCodeArray();
    	ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);
		
		// 取得原交易LMS序號.
		String orgLmsInvoiceNo = ctx.getOrigTxnInfo().getLmsInvoiceNo();
		
		// 更動指定贈點資料,改回未使用狀態.
	    appointReloadReversal(ctx, orgLmsInvoiceNo);	  
	}
	
	/**
	 * 更動指定贈點資料,改回未使用狀態.
	 * @param ctx
	 * @param orgLmsInvoiceNo
	 * @throws SQLException
	 */
	protected void appointReloadReversal(LMSContext ctx, String orgLmsInvoiceNo) throws SQLException {
		String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		StringBuffer update_sql = new StringBuffer();
		update_sql.append("update TB_APPOINT_RELOAD set STATUS = '0' , DW_TXN_DATE = '', DW_TXN_TIME = '', DW_LMS_INVOICE_NO = ''");
		update_sql.append(" Where BALANCE_ID = ? and EXPIRY_DATE = ?");
		// Rows are found through DW_LMS_INVOICE_NO, the invoice number UpdateAppointReloadStatus
		// stores when it marks a grant used, so only the grants that transaction consumed are
		// reset. The DW_ fields are set to empty strings.
		update_sql.append(" and DW_LMS_INVOICE_NO = ?");
		
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		params.add(orgLmsInvoiceNo);
		
		DbUtil.sqlAction(update_sql.toString(), params, ctx.getConnection());
	}
}
