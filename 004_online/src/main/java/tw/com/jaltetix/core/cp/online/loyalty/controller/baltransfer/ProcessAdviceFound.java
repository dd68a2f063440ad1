/*
 * Records an advice whose original transaction was found. doActionTest lets it run only when the
 * context holds original transaction info. doAction then reads the invoice number and advice flag
 * from the LMS TLV message and checks the advice against the controller's accepted processing
 * codes. Last, it inserts a balance update row tied to the online transaction tables named below.
 * doAction does no null check of its own on the original transaction info, so it expects
 * doActionTest to have returned true first.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.balanceupdate.BalUpdateUtil;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class ProcessAdviceFound implements IBizAction {
	
	private static final Logger logger = Logger.getLogger(ProcessAdviceFound.class);
	
	/**
	 * Table names passed to insertBalUpdate so the balance update is linked to the online
	 * transaction header and detail tables.
	 */
	private final String txnTableName = "TB_ONL_TXN";
	
	private final String txnDtlTableName = "TB_ONL_TXN_DTL";
	
	/**
	 * Returns true only when the context carries original transaction info, meaning the advice
	 * matched an earlier transaction.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getOrigTxnInfo() != null) {
			return true;
		}
		return false;
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
			TxException {
		logger.debug("doAction");
		
		BerTLV tlv = ctx.getLMSMsg();
		// LMS invoice number tag
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		// advice flag tag
		String adviceFlag = tlv.getHexStr(LMSTag.AdviceFlag);
		
		// The cast needs ctrl to be a BaseController; any other AbstractController throws
		// ClassCastException here.
		int[] allowCode = ((BaseController) ctrl).getAcceptLmsProcCodeArray();
		// Validation comes before the insert, so the balance update is written only if checkAdvice
		// returns normally.
		AdviceUtil.checkAdvice(allowCode, ctx.getOrigTxnInfo(), ctx, true);
		
		//-- Insert New BalUpdate
		BalUpdateUtil balUpdateUtil = new BalUpdateUtil();
		// Card number and expiry come from the LMS message fields on the context, not from the
		// card info record.
		String cardNo = ctx.getLMSCardNbr();
		String expiryDate = ctx.getLMSCardExpirationDate();
		balUpdateUtil.insertBalUpdate(
				  ctx.getConnection(), 
				  cardNo, 
				  expiryDate,
				  lmsInvoiceNo,
				  ctx.getHostDate(),
				  ctx.getHostTime(),
				  adviceFlag,
				  this.txnTableName,
				  this.txnDtlTableName,
				  false,
				  1);
	}

}
