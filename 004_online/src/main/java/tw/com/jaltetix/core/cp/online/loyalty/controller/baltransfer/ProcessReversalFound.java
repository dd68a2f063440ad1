/*
 * Reverses a transaction whose original was found. doActionTest lets it run only when original
 * transaction info is present. doAction does nothing when the original is already in status "9".
 * Otherwise it validates the reversal and then updates, in order, TB_BAL_TRANSFER,
 * TB_BAL_UPDATE_DTL and TB_ONL_TXN before reversing the promotion message. Every update uses
 * ctx.getConnection() and is keyed by the card number and expiry date from ctx.getCardInfo() plus
 * the LMS invoice number from the message.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.util.DbUtil;

public class ProcessReversalFound implements IBizAction {
	
	private static final Logger logger = Logger.getLogger(ProcessReversalFound.class);
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getOrigTxnInfo() != null) {
			return true;
		}
		return false;
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
			TxException {
		logger.debug("doAction");
		
		// "9" is the status reversalOnlTxn writes, so repeating a reversal of an already reversed
		// transaction changes nothing. getStatus() must not be null here.
		if (ctx.getOrigTxnInfo().getStatus().equals("9")) {
			logger.debug("Status == 9");
		} else {
			BerTLV tlv = ctx.getLMSMsg();
			// LMS invoice number tag
			String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
			
			int[] allowCode = ((BaseController) ctrl).getAcceptLmsProcCodeArray();
			// The table updates below run only if checkReversal returns normally.
			ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);
			
			//-- Reversal TB_BAL_TRANSFER
			reversalBalTransfer(ctx, lmsInvoiceNo);
			
			//-- Reversal TB_BAL_UPDATE_DTL
			reversalBalUpdate(ctx, lmsInvoiceNo);
			
			//-- Reversal TB_ONL_TXN
			reversalOnlTxn(ctx, lmsInvoiceNo);
			
			// The promotion message is reversed last, after the table updates on the same context.
			ReversalUtil.reversalPromotionMessage(ctx, ctx.getOrigTxnInfo());
		}
	}
	
	protected void reversalBalTransfer(LMSContext ctx, String lmsInvoiceNo) throws SQLException {
		TbCardInfo tbCardInfo = ctx.getCardInfo();
		// With no card info, empty strings are bound for card and expiry instead of failing with a
		// NullPointerException.
		String cardNo =  tbCardInfo != null ? tbCardInfo.getCardNo() : "";
		String expiryDate = tbCardInfo != null ? tbCardInfo.getExpiryDate() : "";
		
		StringBuffer sql = new StringBuffer();
		sql.append("update TB_BAL_TRANSFER");
		// Puts the transfer back to status 'T' and blanks the DW date, time and invoice columns.
		// Rows match where this card is the new balance target and the DW invoice equals this one.
		// Because the invoice column is cleared, a second run finds no row.
		sql.append(" set STATUS = 'T' , DW_TXN_DATE = '', DW_TXN_TIME = '', DW_LMS_INVOICE_NO = ''");
		sql.append(" where NEW_BALANCE_ID = ? and NEW_EXPIRY_DATE = ?");
		sql.append(" and DW_LMS_INVOICE_NO = ?");
		
		// Parameter order must follow the placeholders: card, expiry, invoice.
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		params.add(lmsInvoiceNo);
		
		DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
	}
	
	protected void reversalBalUpdate(LMSContext ctx, String lmsInvoiceNo) throws SQLException {
		//-- Update BalUpdate Status
		TbCardInfo tbCardInfo = ctx.getCardInfo();
		String cardNo =  tbCardInfo != null ? tbCardInfo.getCardNo() : "";
		String expiryDate = tbCardInfo != null ? tbCardInfo.getExpiryDate() : "";
		 
		StringBuffer sql = new StringBuffer();
		// Marks the balance update detail rows for this card, expiry and invoice as status '9'.
		sql.append("update TB_BAL_UPDATE_DTL set STATUS='9'");
		sql.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
		sql.append(" and LMS_INVOICE_NO = ?");
		
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		params.add(lmsInvoiceNo);
		
		DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
	}

	protected void reversalOnlTxn(LMSContext ctx, String lmsInvoiceNo) throws SQLException {
		TbCardInfo tbCardInfo = ctx.getCardInfo();
		String cardNo =  tbCardInfo != null ? tbCardInfo.getCardNo() : "";
		String expiryDate = tbCardInfo != null ? tbCardInfo.getExpiryDate() : "";
		 
		StringBuffer sql = new StringBuffer();
		sql.append("update TB_ONL_TXN");
		sql.append(" set STATUS = '9', REVERSAL_DATE = ?, REVERSAL_TIME = ?");
		sql.append(" where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ?");
		
		Vector<String> params = new Vector<String>();
		// Host date and time are added first because the SET placeholders come before the WHERE
		// placeholders.
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		params.add(cardNo);
		params.add(expiryDate);
		params.add(lmsInvoiceNo);
		
		DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
	}

	protected void reversalCardBal(LMSContext ctx, String lmsInvoiceNo) throws SQLException {
		//-- Update TB_CARD_BAL
		TbCardInfo tbCardInfo = ctx.getCardInfo();
		String cardNo =  tbCardInfo != null ? tbCardInfo.getCardNo() : "";
		String expiryDate = tbCardInfo != null ? tbCardInfo.getExpiryDate() : "";
		 
		//-- Chip Bonus
		String chipMode = ctx.getChipMode();
		// Runs only in chip mode "C". It subtracts from CR_BONUS_QTY the sum of bonus_qty over
		// TB_ONL_TXN_DTL rows with code 8527 for the same card, expiry, bonus id and period, this
		// invoice and bonus type 'C'. For example, detail rows of 30 and 20 take a balance of 100
		// down to 50. NVL turns a missing sum into 0, so unmatched balances are left unchanged
		// rather than set to NULL.
		if (chipMode != null && chipMode.equals("C")) {
			StringBuffer sql = new StringBuffer();
			sql.append("update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY - ");
			sql.append(" NVL(");
			sql.append("(select sum(bonus_qty) From TB_ONL_TXN_DTL B");
			sql.append(" where A.CARD_NO = B.CARD_NO and A.EXPIRY_DATE = B.EXPIRY_DATE");
			sql.append(" and B.LMS_INVOICE_NO = ? and A.BONUS_ID = B.BONUS_ID");
			sql.append(" and A.BONUS_SDATE = B.BONUS_SDATE and A.BONUS_EDATE = B.BONUS_EDATE");
			sql.append(" and B.TXN_CODE = '8527' and B.BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
			sql.append("), 0) where CARD_NO = ? and EXPIRY_DATE = ?");
			
			Vector<String> params = new Vector<String>();
			// The invoice is bound first because its placeholder sits in the subquery, ahead of
			// the outer WHERE.
			params.add(lmsInvoiceNo);
			params.add(cardNo);
			params.add(expiryDate);
			
			DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
		}
		
		//-- Host Bonus
		String hostMode = ctx.getHostMode();
		// Same subtraction as the chip case, but for host mode "C" and bonus type 'H'.
		if (hostMode != null && hostMode.equals("C")) {
			StringBuffer sql = new StringBuffer();
			sql.append("update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY - ");
			sql.append(" NVL(");
			sql.append("(select sum(bonus_qty) From TB_ONL_TXN_DTL B");
			sql.append(" where A.CARD_NO = B.CARD_NO and A.EXPIRY_DATE = B.EXPIRY_DATE");
			sql.append(" and B.LMS_INVOICE_NO = ? and A.BONUS_ID = B.BONUS_ID");
			sql.append(" and A.BONUS_SDATE = B.BONUS_SDATE and A.BONUS_EDATE = B.BONUS_EDATE");
			sql.append(" and B.TXN_CODE = '8527' and B.BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
			sql.append("), 0) where CARD_NO = ? and EXPIRY_DATE = ?");
			
			Vector<String> params = new Vector<String>();
			params.add(lmsInvoiceNo);
			params.add(cardNo);
			params.add(expiryDate);
			
			DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
		}
	}
}
