/*
 * Static helpers for reversing a loyalty transaction. The check methods test the original
 * TB_ONL_TXN record against allowed processing codes, a status of "1" and the current terminal id,
 * setting a response code on the context before throwing TxException. The update methods then set
 * status on TB_ONL_TXN and TB_BAL_UPDATE_DTL rows keyed by card number, expiry date and invoice
 * number. They also add or subtract sums of bonus_qty from TB_ONL_TXN_DTL into TB_CARD_BAL,
 * TB_ACCT_BAL or TB_CUST_BAL, depending on chip mode and host mode, and decrement promotion
 * message counts. All SQL goes through DbUtil.sqlAction on the connection held by the LMSContext,
 * so the methods share that connection. The balance sums read TB_ONL_TXN_DTL by invoice number, so
 * they rely on those detail rows still being present when called.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * 
 * Reversal共用method
 *
 */
public class ReversalUtil {
	/**
	 * Shared by every update method to warn when a status update does not touch exactly one row,
	 * and to debug-log balance update counts.
	 */
	private static final Logger logger = Logger.getLogger(ReversalUtil.class);
	
	/**
	 * 檢查Reversal Void與 Refund共同部份的Method
	 * @param allowCode
	 * @param onlTxnInfo
	 * @param ctx
	 * @throws TxException 
	 */
	public static void checkReversal(int allowCode[], TbOnlTxnInfo onlTxnInfo, 
			LMSContext ctx) throws TxException{
		// The processing code and status checks run first, so a record that fails them gets rcode
		// 1801 or 1802 before the terminal id is compared; only a record that passes both can end
		// with 1803.
		ReversalUtil.checkReversalRefund(allowCode, onlTxnInfo, ctx);
		
		String termId = ctx.getLmsTerminalId();	
		// getTermId() is dereferenced, so the original record must carry a terminal id; the
		// comparison is exact and case-sensitive against the terminal id held in the context.
		if (!onlTxnInfo.getTermId().equals(termId)) {
			// The rcode is set on the context before the throw, so a caller catching TxException
			// can read the response code from ctx.
			ctx.setRcode("1803");
			throw new TxException("It is not the same terminal id.");
		}
	}
		
	/**
	 * 檢查Reversal Void 
	 * @param allowCode
	 * @param onlTxnInfo
	 * @param ctx
	 * @throws TxException 
	 */
	public static void checkReversalVoid(int[] allowCode, TbOnlTxnInfo onlTxnInfo, 
			LMSContext ctx) throws TxException{		
		// Performs the same three checks as checkReversal, in the same order and with the same
		// response codes 1801, 1802 and 1803, only written inline here rather than delegating.
		boolean isFind = false;
		// The stored PCode is parsed as an int, so leading zeros do not matter: "0012" matches an
		// allowCode entry of 12. A non-numeric PCode raises NumberFormatException rather than
		// TxException, and no rcode is set in that case.
		int origPCode = Integer.parseInt(onlTxnInfo.getPCode());
		// Linear scan that stops at the first match; an empty allowCode array always ends in rcode
		// 1801.
		for (int i = 0; i < allowCode.length; i++) {
			if (origPCode == allowCode[i]) {
				isFind = true;
				break;
			}
		}

		if (!isFind){
			ctx.setRcode("1801");
			throw new TxException("cannot find original PCode");
		}
			
		// Only a status of exactly "1" may be reversed; any other value, including one with
		// surrounding spaces, gives rcode 1802.
		if (!onlTxnInfo.getStatus().equals("1")) {
			ctx.setRcode("1802");
			throw new TxException("onlTxnInfo.getStatus()!= 1 ");
		}
		
		String termId = ctx.getLmsTerminalId();	
		if (!onlTxnInfo.getTermId().equals(termId)) {
			ctx.setRcode("1803");
			throw new TxException("It is not the same terminal id.");
		}
	}	
	
	/**
	 * 檢查Reversal Refund
	 * @param allowCode
	 * @param onlTxnInfo
	 * @param ctx
	 * @throws TxException 
	 */
	public static void checkReversalRefund(int allowCode[], TbOnlTxnInfo onlTxnInfo, 
			LMSContext ctx)throws TxException{
		// Holds only the processing code and status checks; unlike checkReversal and
		// checkReversalVoid it does not compare terminal ids, so a refund reversal may come from a
		// different terminal.
		int origPCode = Integer.parseInt(onlTxnInfo.getPCode());
		boolean isFind = false;
		for (int i = 0; i < allowCode.length; i++) {
			if (origPCode == allowCode[i]) {
				isFind = true;
				break;
			}
		}

		if (!isFind){
			ctx.setRcode("1801");
			throw new TxException("cannot find original PCode");
		}
			
		// Same status rule as the other checks: getStatus() is dereferenced and must equal "1".
		if (!onlTxnInfo.getStatus().equals("1")) {
			ctx.setRcode("1802");
			throw new TxException("onlTxnInfo.getStatus()!=1");
		}
	}
	
	/**
	 * Update Reversal TB_ONL_TXN (REFUND/VOID)
	 * @param status 狀態說明
	 * @param cardNo 卡號
	 * @param expir 到期日
	 * @param lmsInvoiceNo 交易計數
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateReversalOnlTxn(String status, String cardNo, String expir, String lmsInvoiceNo,
			LMSContext ctx) throws SQLException{
		// Marks the reversal record itself, stamping reversal_date and reversal_time alongside the
		// new status; the row is located by card number, expiry date and invoice number.
		String sqlOnlTxn = "Update TB_ONL_TXN Set status=?, reversal_date=?, reversal_time=? " +
				"Where card_no=? and expiry_date=? and lms_invoice_no=? ";

		//update tb_onl_txn
		Vector<String> params = new Vector<String>();
		params.add(status);
		// Reversal date and time come from the host date and time in the context, not from the
		// original transaction.
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		params.add(cardNo);
		params.add(expir);
		params.add(lmsInvoiceNo);
    	// Parameters are added in the order of the six placeholders, so any change to the SQL must
    	// keep this order in step.
    	SqlResult sr = DbUtil.sqlAction(sqlOnlTxn, params, ctx.getConnection());
		int cnt = sr.getRecordCount();
		// A count other than one is only logged. Zero matches and several matches both return
		// normally, so the caller cannot tell from this method whether the row was found.
		if (cnt != 1) {
			logger.warn(new StringBuilder("reversal TB_ONL_TXN update count !=1 :").append(cnt).toString());
		}
	}
	
	/**
	 * Update Original TB_ONL_TXN (REFUND/VOID)
	 * @param status 狀態說明
	 * @param cardNo 卡號
	 * @param expir 到期日
	 * @param lmsInvoiceNo 交易計數
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateOrgReversalOnlTxn(String status, String cardNo, String expir, String lmsInvoiceNo,
			LMSContext ctx) throws SQLException{
		// Used for the original transaction record: only status changes, and the reversal date and
		// time columns are left as they were.
		String sqlOnlTxn = "Update TB_ONL_TXN Set status=? Where card_no=? and expiry_date=? and lms_invoice_no=? ";

		//update tb_onl_txn
		Vector<String> params = new Vector<String>();
		params.add(status);
		params.add(cardNo);
		params.add(expir);
		params.add(lmsInvoiceNo);
    	SqlResult sr = DbUtil.sqlAction(sqlOnlTxn, params, ctx.getConnection());
		int cnt = sr.getRecordCount();
		// As with the reversal record, a mismatch in row count only produces a warning.
		if (cnt != 1) {
			logger.warn(new StringBuilder("reversal TB_ONL_TXN update count !=1 :").append(cnt).toString());
		}
	}
		
	/**
	 * Update Reversal TB_BAL_UPDATE_DTL(無視 bonusId 第一碼)
	 * @param status 狀態說明
	 * @param cardNo 卡號
	 * @param expir 到期日
	 * @param lmsInvoiceNo 交易計數
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateReversalBalUpdate(String status, String cardNo, String expir, String lmsInvoiceNo,
			LMSContext ctx) throws SQLException{
		// Updates every detail row for the invoice regardless of bonus id or current status.
		String sqlBalUpd = "Update TB_BAL_UPDATE_DTL Set status=? Where card_no=? and expiry_date=? and lms_invoice_no=?";

		//update tb_bal_update_dtl
		Vector<String> params = new Vector<String>();
		params.add(status);
		params.add(cardNo);
		params.add(expir);
		params.add(lmsInvoiceNo);
    	SqlResult sr = DbUtil.sqlAction(sqlBalUpd, params, ctx.getConnection());
		int cnt = sr.getRecordCount();
		// A warning appears whenever the count is not one, even though all matching rows were
		// updated; an invoice with three detail rows updates all three and logs a warning with
		// count 3.
		if (cnt != 1) {
			logger.warn(new StringBuilder("reversal TB_BAL_UPDATE_DTL update count !=1 :").append(cnt).toString());
		} else {
			logger.debug(new StringBuilder("update count:").append(cnt).toString());
		}
	}
		
	/**
	 * Update Reversal TB_BAL_UPDATE_DTL(依 dw_lms_invoice_no, 只更新 status 為 1 者)
	 * @param status 狀態說明
	 * @param cardNo 卡號
	 * @param expir 到期日
	 * @param lmsInvoiceNo 交易計數
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateReversalDwBalUpdate(String status, String cardNo, String expir, String lmsInvoiceNo,
			LMSContext ctx) throws SQLException{
		// Matches on dw_lms_invoice_no rather than lms_invoice_no, and only rows still at status
		// '1'. A second call after a successful one therefore finds nothing, updates zero rows and
		// logs a warning.
		String sqlBalUpd = "Update TB_BAL_UPDATE_DTL Set status=? " +
				"Where card_no=? and expiry_date=? and dw_lms_invoice_no=? and status='1' ";

		//update tb_bal_update_dtl
		Vector<String> params = new Vector<String>();
		params.add(status);
		params.add(cardNo);
		params.add(expir);
		params.add(lmsInvoiceNo);
    	SqlResult sr = DbUtil.sqlAction(sqlBalUpd, params, ctx.getConnection());
		int cnt = sr.getRecordCount();
		if (cnt != 1) {
			logger.warn(new StringBuilder("reversal TB_BAL_UPDATE_DTL update count !=1 :").append(cnt).toString());
		} else {
			logger.debug(new StringBuilder("update count:").append(cnt).toString());
		}
	}
	
	/**
	 * Update Reversal TB_BAL_UPDATE_DTL(依 bonusId 第一碼及狀態)
	 * @param status 狀態說明
	 * @param cardNo 卡號
	 * @param expir 到期日
	 * @param lmsInvoiceNo 交易計數
	 * @param bonusId1 bonusId 第一碼
	 * @param whereStatus where 狀態說明
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateReversalBalUpdate(String status, String cardNo, String expir, String lmsInvoiceNo,
			String bonusId1, String whereStatus, LMSContext ctx) throws SQLException{
		// Narrows the invoice's detail rows to those whose bonus_id starts with bonusId1 and whose
		// status equals whereStatus; for example bonusId1 "X" and whereStatus "1" changes only
		// rows whose bonus_id begins with X that still have status 1.
		String sqlBalUpd = "Update TB_BAL_UPDATE_DTL Set status=? " +
				"Where card_no=? and expiry_date=? and lms_invoice_no=? and substr(bonus_id,1,1)=? and status=? ";

		//update tb_bal_update_dtl
		Vector<String> params = new Vector<String>();
		params.add(status);
		params.add(cardNo);
		params.add(expir);
		params.add(lmsInvoiceNo);
		// bonusId1 is compared with a single-character substring, so passing more than one
		// character can never match.
		params.add(bonusId1);
		params.add(whereStatus);
    	SqlResult sr = DbUtil.sqlAction(sqlBalUpd, params, ctx.getConnection());
		int cnt = sr.getRecordCount();
		if (cnt != 1) {
			logger.warn(new StringBuilder("reversal TB_BAL_UPDATE_DTL update count !=1 :").append(cnt).toString());
		} else {
			logger.debug(new StringBuilder("update count:").append(cnt).toString());
		}
	}
	
	/**
	 * Update Reversal TB_CARD_BAL
	 * @param lmsInvoiceNo 交易計數
	 * @param ctx
	 * @param isAdd 是否累加
	 * @param crTxCode 要統計的等同credit交易txn code
	 * @param dbTxCode 要統計的等同debit交易txn code
	 * @throws SQLException 
	 */
	public static void updateChipReversalBal(String lmsInvoiceNo, 
			LMSContext ctx, boolean isAdd, int crTxCode,
			int dbTxCode) throws SQLException{
		
		// With no chip mode in the context the method does nothing and issues no SQL.
		if (ctx.getChipMode() != null) {
			//update Chip tb_card_bal (點數餘額)
			StringBuffer strbsql = new StringBuffer();
			strbsql.append("Update TB_CARD_BAL A Set ");
			strbsql.append("cr_bonus_qty = cr_bonus_qty ");
			// isAdd picks the sign applied to both columns. For example, with isAdd false, detail
			// sums of 100 under crTxCode and 30 under dbTxCode for one bonus row lower
			// cr_bonus_qty by 100 and db_bonus_qty by 30.
			strbsql.append(isAdd?"+":"-");			
			// A correlated subquery sums detail quantities per TB_CARD_BAL row, matching card,
			// expiry, bonus id and bonus start and end dates. NVL turns a missing sum into 0, so
			// balance rows with no matching details keep their value instead of becoming null.
			strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
			strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
			strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
			// The transaction code is an int concatenated into a quoted literal, so txn_code is
			// compared as a string, for example '8807'.
			strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+crTxCode+"' ");
			// The credit side counts bonus types C and P, while the debit side below counts only
			// type C.
			strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('C', 'P'))");
			strbsql.append("),0) , ");
			strbsql.append("db_bonus_qty = db_bonus_qty ");
			strbsql.append(isAdd?"+":"-");			
			strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
			strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
			strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
			strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
			strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
			strbsql.append("),0) ");
			strbsql.append("where CARD_NO=? and EXPIRY_DATE=?  ");
			String sqlChipCardBal = strbsql.toString();
	
			//update chip tb_card_bal
			Vector<String> params = new Vector<String>();
			// The invoice number is bound twice, once for each subquery. Card number and expiry
			// come from the context's card info, not from the original transaction record.
			params.add(lmsInvoiceNo);
			params.add(lmsInvoiceNo);
			params.add(ctx.getCardInfo().getCardNo());
			params.add(ctx.getCardInfo().getExpiryDate());
	    	SqlResult sr = DbUtil.sqlAction(sqlChipCardBal, params, ctx.getConnection());
			// The row count is only debug-logged; zero updated rows is not treated as an error.
			int cnt = sr.getRecordCount();
			logger.debug(new StringBuilder("reversal chip TB_CARD_BAL update count :").append(cnt).toString());
		}
	}
	
	/**
	 * Update Reversal TB_CARD_BAL (redeem type)
	 * @param onlTxnInfo
	 * @param ctx
	 * @param isAdd 是否累加
	 * @param dbTxCode 要統計的等同debit交易txn code
	 * @throws SQLException 
	 */
	public static void updateChipRedeemReversalBal(TbOnlTxnInfo onlTxnInfo, 
			LMSContext ctx, boolean isAdd, int dbTxCode) throws SQLException{
		
		// The redeem variant adjusts only db_bonus_qty and, like the credit side above, includes
		// bonus types C and P; it does nothing when chip mode is null.
		if (ctx.getChipMode() != null) {
			//update Chip tb_card_bal (點數餘額)
			StringBuffer strbsql = new StringBuffer();
			strbsql.append("Update TB_CARD_BAL A Set ");
			strbsql.append("db_bonus_qty = db_bonus_qty ");
			strbsql.append(isAdd?"+":"-");			
			strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
			strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
			strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
			strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
			strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('C', 'P'))");
			strbsql.append("),0) ");
			strbsql.append("where CARD_NO=? and EXPIRY_DATE=? ");
			String sqlChipCardBal = strbsql.toString();
	
			//update chip tb_card_bal
			Vector<String> params = new Vector<String>();
			// Invoice, card number and expiry all come from the original transaction record, in
			// the order of the three placeholders.
			params.add(onlTxnInfo.getLmsInvoiceNo());
			params.add(onlTxnInfo.getCardNo());
			params.add(onlTxnInfo.getExpiryDate());
	    	SqlResult sr = DbUtil.sqlAction(sqlChipCardBal, params, ctx.getConnection());
			int cnt = sr.getRecordCount();
			logger.debug(new StringBuilder("reversal chip TB_CARD_BAL update count :").append(cnt).toString());
		}
	}
	
	/**
	 * Update Reversal host balance (TB_CARD_BAL / TB_ACCT_BAL / TB_CUST_BAL)
	 * @param lmsInvoiceNo 
	 * @param ctx
	 * @param isAdd 是否累加
	 * @param crTxCode 要統計的等同credit交易txn code
	 * @param dbTxCode 要統計的等同debit交易txn code
	 * @throws SQLException 
	 */
	public static void updateHostReversalBal(String lmsInvoiceNo,
			LMSContext ctx, boolean isAdd, int crTxCode, int dbTxCode) throws SQLException{
		// Host mode selects the balance table, compared ignoring case: "C" updates TB_CARD_BAL,
		// "A" TB_ACCT_BAL and "U" TB_CUST_BAL. A null host mode skips all host balance work.
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			String sqlHostBal = null;
			Vector<String> params = null;						
			//update host tb_card_bal (點數餘額)
			if (hostMode.equalsIgnoreCase("C")) {
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_CARD_BAL A Set ");
				strbsql.append("cr_bonus_qty = cr_bonus_qty ");
				// The same isAdd sign is applied to both the credit and debit columns.
				strbsql.append(isAdd?"+":"-");
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+crTxCode+"' ");
				// In card mode the credit side counts bonus types H and P, and the debit side only
				// type H.
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))");
				strbsql.append("),0) , ");
				strbsql.append("db_bonus_qty = db_bonus_qty ");
				strbsql.append(isAdd?"+":"-");
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				strbsql.append("),0) ");
				strbsql.append("where CARD_NO=? and EXPIRY_DATE=? ");
				sqlHostBal = strbsql.toString();
				//update host tb_card_bal
				params = new Vector<String>();
				// The invoice number is bound once for each subquery, followed by the card number
				// and expiry from the context that locate the TB_CARD_BAL rows.
				params.add(lmsInvoiceNo);
				params.add(lmsInvoiceNo);
				params.add(ctx.getCardInfo().getCardNo());
				params.add(ctx.getCardInfo().getExpiryDate());
			} else if (hostMode.equalsIgnoreCase("A")) {
				//update host tb_acct_bal (點數餘額)
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_ACCT_BAL A Set ");
				strbsql.append("cr_bonus_qty = cr_bonus_qty ");
				strbsql.append(isAdd?"+":"-");			
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				// The account balance table is keyed by ACCT_ID and REGION_ID rather than by card,
				// so the subqueries filter details by bound card number and expiry. Only this
				// card's detail rows adjust the shared account balance.
				strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+crTxCode+"' ");
				// Account credit counts type H bonuses of nature P plus every type P bonus; the
				// debit side below counts only type H with nature P.
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS " +
						"where (BONUS_TYPE='H' and BONUS_NATURE='P') or BONUS_TYPE='P')");
				strbsql.append("),0) , ");
				strbsql.append("db_bonus_qty = db_bonus_qty ");
				strbsql.append(isAdd?"+":"-");			
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='P')");
				strbsql.append("),0) ");
				strbsql.append("where ACCT_ID=? and REGION_ID=? ");
				sqlHostBal = strbsql.toString();
				
				//update host tb_acct_bal
				params = new Vector<String>();
				// Eight parameters: card, expiry and invoice for the credit subquery, the same
				// three for the debit subquery, then account id and region id for the outer WHERE.
				params.add(ctx.getCardInfo().getCardNo());
				params.add(ctx.getCardInfo().getExpiryDate());
				params.add(lmsInvoiceNo);
				params.add(ctx.getCardInfo().getCardNo());
				params.add(ctx.getCardInfo().getExpiryDate());
				params.add(lmsInvoiceNo);
				params.add(ctx.getCardInfo().getAcctId());
				params.add(ctx.getCardInfo().getRegionId());
			} else if (hostMode.equalsIgnoreCase("U")) {
				//update host tb_cust_bal (點數餘額)
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_CUST_BAL A Set ");
				strbsql.append("cr_bonus_qty = cr_bonus_qty ");
				strbsql.append(isAdd?"+":"-");			
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				// Customer mode filters details by bound card and expiry, as account mode does,
				// but uses the card-mode bonus types: H and P for credit, H for debit.
				strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+crTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))");
				strbsql.append("),0) , ");
				strbsql.append("db_bonus_qty = db_bonus_qty ");
				strbsql.append(isAdd?"+":"-");			
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				strbsql.append("),0) ");
				strbsql.append("where CUST_ID=? and REGION_ID=? ");
				sqlHostBal = strbsql.toString();
				
				//update host tb_cust_bal
				params = new Vector<String>();
				// Same eight-parameter order as account mode, with the customer id in place of the
				// account id.
				params.add(ctx.getCardInfo().getCardNo());
				params.add(ctx.getCardInfo().getExpiryDate());
				params.add(lmsInvoiceNo);
				params.add(ctx.getCardInfo().getCardNo());
				params.add(ctx.getCardInfo().getExpiryDate());
				params.add(lmsInvoiceNo);
				params.add(ctx.getCardInfo().getCustId());
				params.add(ctx.getCardInfo().getRegionId());
			}
			// A single statement executes for whichever branch built it, and only the row count is
			// logged.
			SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
			int cnt = sr.getRecordCount();
			logger.debug(new StringBuilder("reversal host update count :").append(cnt).toString());
		}
	}

	/**
	 * Update Reversal host balance (Redeem Type)
	 * @param onlTxnInfo
	 * @param ctx
	 * @param isAdd 是否累加
	 * @param dbTxCode 要統計的等同debit交易txn code
	 * @throws SQLException 
	 */
	public static void updateHostRedeemReversalBal(TbOnlTxnInfo onlTxnInfo,
			LMSContext ctx, boolean isAdd, int dbTxCode) throws SQLException{
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			String sqlHostBal = null;
			// The parameter vector is created before the branch here, and each branch then fills
			// it with three or five values.
			Vector<String> params = new Vector<String>();						
			//update host tb_card_bal (點數餘額)
			if (hostMode.equalsIgnoreCase("C")) {
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_CARD_BAL A Set ");
				// The redeem host variant adjusts only db_bonus_qty and counts only bonus type H
				// in every host mode.
				strbsql.append("db_bonus_qty = db_bonus_qty ");
				strbsql.append(isAdd?"+":"-");
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				strbsql.append("),0) ");
				strbsql.append("where CARD_NO=? and EXPIRY_DATE=? ");
				
				sqlHostBal = strbsql.toString();

				// Card mode binds invoice, card number and expiry from the original transaction
				// record, in the order of the placeholders.
				params.add(onlTxnInfo.getLmsInvoiceNo());
				params.add(onlTxnInfo.getCardNo());
				params.add(onlTxnInfo.getExpiryDate());
			} else if (hostMode.equalsIgnoreCase("A")) {
				//update host tb_acct_bal (點數餘額)
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_ACCT_BAL A Set ");
				strbsql.append("db_bonus_qty = db_bonus_qty ");
				strbsql.append(isAdd?"+":"-");			
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				strbsql.append("),0) ");
				strbsql.append("where ACCT_ID=? and REGION_ID=? ");
				
				sqlHostBal = strbsql.toString();
				
				// Card number, expiry and invoice come from the original transaction record, while
				// the account id and region id that pick the balance row come from the context's
				// card info.
				params.add(onlTxnInfo.getCardNo());
				params.add(onlTxnInfo.getExpiryDate());
				params.add(onlTxnInfo.getLmsInvoiceNo());
				params.add(ctx.getCardInfo().getAcctId());
				params.add(ctx.getCardInfo().getRegionId());
			} else if (hostMode.equalsIgnoreCase("U")) {
				//update host tb_cust_bal (點數餘額)
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_CUST_BAL A Set ");
				strbsql.append("db_bonus_qty = db_bonus_qty ");
				strbsql.append(isAdd?"+":"-");			
				strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
				strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
				strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
				strbsql.append("and B.bonus_edate=A.bonus_edate and B.txn_code='"+dbTxCode+"' ");
				strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				strbsql.append("),0) ");
				strbsql.append("where CUST_ID=? and REGION_ID=? ");
				
				sqlHostBal = strbsql.toString();

				// Same order as account mode, with the customer id from the context replacing the
				// account id.
				params.add(onlTxnInfo.getCardNo());
				params.add(onlTxnInfo.getExpiryDate());
				params.add(onlTxnInfo.getLmsInvoiceNo());
				params.add(ctx.getCardInfo().getCustId());
				params.add(ctx.getCardInfo().getRegionId());
			} 
			SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
			int cnt = sr.getRecordCount();
			logger.debug(new StringBuilder("reversal host update count :").append(cnt).toString());
		}
	}

	/**
	 * Update Reversal TB_CARD_BAL (txn code 8807)
	 * @param onlTxnInfo
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateChipReversalBal(TbOnlTxnInfo onlTxnInfo,
			LMSContext ctx) throws SQLException {

		// This overload always subtracts and is fixed to transaction code 8807. Unlike the
		// overload with code parameters, it does not check chip mode before running.
		StringBuffer update_sql = new StringBuffer();

		update_sql.append("update TB_CARD_BAL A");
		update_sql.append(" set CR_BONUS_QTY = CR_BONUS_QTY -");
		update_sql.append("NVL((");
		update_sql.append("select sum(BONUS_QTY) From TB_ONL_TXN_DTL B");
		update_sql.append(" Where "); 
		update_sql.append("A.CARD_NO = B.CARD_NO and A.EXPIRY_DATE = B.EXPIRY_DATE and B.LMS_INVOICE_NO = ?");
		update_sql.append(" and A.BONUS_ID = B.BONUS_ID and A.BONUS_SDATE = B.BONUS_SDATE and A.BONUS_EDATE = B.BONUS_EDATE");
		// Only credit quantities for bonus types C and P under txn code '8807' are summed;
		// db_bonus_qty is not touched.
		update_sql.append(" and B.TXN_CODE = '8807' and B.BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('C', 'P'))");		
		update_sql.append("), 0) where CARD_NO=? and EXPIRY_DATE=? ");
		
		Vector<String> params = new Vector<String>();
		// Invoice, card number and expiry are all taken from the original transaction record, in
		// the order of the three placeholders.
		params.add(onlTxnInfo.getLmsInvoiceNo());
		params.add(onlTxnInfo.getCardNo());
		params.add(onlTxnInfo.getExpiryDate());

		SqlResult sr = DbUtil.sqlAction(update_sql.toString(), params, ctx.getConnection());
		logger.debug(new StringBuilder("reversal chip TB_CARD_BAL update count : ").append(sr.getRecordCount()).toString());
	}

	/**
	 * Update Reversal host balance (txn code 8807)
	 * @param onlTxnInfo
	 * @param ctx
	 * @throws SQLException 
	 */
	public static void updateHostReversalBal(TbOnlTxnInfo onlTxnInfo,
			LMSContext ctx) throws SQLException {
			
		// A null host mode skips the update; otherwise "C", "A" or "U" choose the table as in the
		// overload that takes transaction codes.
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			String sqlHostBal = null;
			Vector<String> params = null;						
			//update host tb_card_bal (點數餘額)
			if (hostMode.equalsIgnoreCase("C")) {

				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_CARD_BAL A Set");
				// Every branch subtracts 8807 credit quantities for bonus types H and P. Account
				// mode here does not filter on BONUS_NATURE, unlike the overload that takes
				// transaction codes.
				strbsql.append(" cr_bonus_qty = cr_bonus_qty -");
				strbsql.append(" NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B");
				strbsql.append(" Where B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=?");
				strbsql.append(" and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate");
				strbsql.append(" and B.bonus_edate=A.bonus_edate and B.txn_code='8807' and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))),0)");				
				strbsql.append(" where CARD_NO=? and EXPIRY_DATE=? ");
				
				sqlHostBal = strbsql.toString();

				params = new Vector<String>();
				// Card mode binds invoice, card number and expiry; the account and customer
				// branches bind card number, expiry and invoice for the subquery, then the balance
				// key.
				params.add(onlTxnInfo.getLmsInvoiceNo());
				params.add(onlTxnInfo.getCardNo());
				params.add(onlTxnInfo.getExpiryDate());
			} else if (hostMode.equalsIgnoreCase("A")) {
				//update host tb_acct_bal (點數餘額)
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_ACCT_BAL A Set");
				strbsql.append(" cr_bonus_qty = cr_bonus_qty -");
				strbsql.append(" NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B");
				strbsql.append(" Where B.card_no=? and B.expiry_date=? and B.lms_invoice_no=?");
				strbsql.append(" and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate");
				strbsql.append(" and B.bonus_edate=A.bonus_edate and B.txn_code='8807' and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H','P'))), 0)");				
				strbsql.append(" where ACCT_ID=? and REGION_ID=?");
				
				sqlHostBal = strbsql.toString();
				
				params = new Vector<String>();
				params.add(onlTxnInfo.getCardNo());
				params.add(onlTxnInfo.getExpiryDate());
				params.add(onlTxnInfo.getLmsInvoiceNo());
				// The account id and region id come from the context's card info, while the detail
				// filters come from the original transaction record.
				params.add(ctx.getCardInfo().getAcctId());
				params.add(ctx.getCardInfo().getRegionId());

			} else if (hostMode.equalsIgnoreCase("U")) {
				//update host tb_cust_bal (點數餘額)
				StringBuffer strbsql = new StringBuffer();
				strbsql.append("Update TB_CUST_BAL A Set");
				strbsql.append(" cr_bonus_qty = cr_bonus_qty -");
				strbsql.append(" NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B");
				strbsql.append(" Where B.card_no=? and B.expiry_date=? and B.lms_invoice_no=?");
				strbsql.append(" and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate");
				strbsql.append(" and B.bonus_edate=A.bonus_edate and B.txn_code='8807' and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))), 0)");				
				strbsql.append(" where CUST_ID=? and REGION_ID=? ");
				
				sqlHostBal = strbsql.toString();
				
				params = new Vector<String>();
				params.add(onlTxnInfo.getCardNo());
				params.add(onlTxnInfo.getExpiryDate());
				params.add(onlTxnInfo.getLmsInvoiceNo());
				params.add(ctx.getCardInfo().getCustId());
				params.add(ctx.getCardInfo().getRegionId());
			} 

			SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
			int cnt = sr.getRecordCount();
			logger.debug(new StringBuilder("reversal host update count :").append(cnt).toString());
		}
			
	}

	/**
	 * Reversal Promotion Message
	 * @param ctx
	 * @param onlTxnInfo
	 * @throws SQLException 
	 */
	public static void reversalPromotionMessage(LMSContext ctx, TbOnlTxnInfo onlTxnInfo) throws SQLException{
		
		// Card number and expiry come from the context's card info, while the validity window is
		// tested against the original transaction's date and time.
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		StringBuffer update = new StringBuffer();
		
		// Lowers DW_CNT by one on every active message for the card whose validity window contains
		// the original transaction. Dates and times are compared as separate columns, so the
		// transaction must fall within both the date range and the time-of-day range.
		update.append("update TB_PROMOTION_MSG set DW_CNT = DW_CNT - 1");
		update.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
		update.append(" and VALID_SDATE <= ? and VALID_STIME <= ?");
		update.append(" and VALID_EDATE >= ? and VALID_ETIME >= ?");
		update.append(" and STATUS ='1'");
		
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		// The transaction date and time are each bound twice, first against the start columns and
		// then against the end columns.
		params.add(onlTxnInfo.getTxnDate());
		params.add(onlTxnInfo.getTxnTime());
		params.add(onlTxnInfo.getTxnDate());
		params.add(onlTxnInfo.getTxnTime());
		
		// The result is ignored: no row count is checked or logged, and zero or several matching
		// messages are all accepted.
		DbUtil.sqlAction(update.toString(), params, ctx.getConnection());

	}
}
