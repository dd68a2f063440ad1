/*
 * Checks and records reversals (advices) of loyalty transactions against the online transaction
 * tables. checkAdvice validates the reversed TB_ONL_TXN row before anything is written. The insert
 * and update methods then queue balance changes, copy TB_BAL_UPDATE_DTL rows, store ADVICE_FLAG
 * and move detail statuses, all through the connection held in the LMSContext.
 * insertRepairAdviceBalUpdate and updateDwBalUpdateStatus read adviceFlag position by position:
 * any of positions 0–3 set to '1' selects bonus ids starting with '1', position 4 selects '6' and
 * position 5 selects '8'.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.balanceupdate.BalUpdateUtil;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * Advice的小工具
 */
public class AdviceUtil {
	private static final Logger logger = Logger.getLogger ( AdviceUtil.class );
	
	/**
	 * Header and detail table names, handed to BalUpdateUtil by both overloads that call it.
	 */
	private static final String txnTableName = "TB_ONL_TXN";
	private static final String txnDtlTableName = "TB_ONL_TXN_DTL";
	
	/**
	 * 檢查冲銷類型, 及 advice avalable, 是否為同一pos
	 * @param allowCode 原交易種類, 用以檢查與引數onlTxnInfo中交易是否一致
	 * @param onlTxnInfo 被冲銷的交易
	 * @param ctx LMSContext
	 * @param isChkStatus 是否檢查交易狀態
	 * @throws TxException
	 */
	public static void checkAdvice(int[] allowCode, TbOnlTxnInfo onlTxnInfo, LMSContext ctx, boolean isChkStatus)
		throws TxException {
		
		//0. 檢查交易種類 rcode 1821
		int origPCode = Integer.parseInt(onlTxnInfo.getPCode());
		// Linear scan for the original P_CODE in allowCode, compared as integers, so leading zeros
		// in the stored code do not matter; a non-numeric pCode makes parseInt throw
		// NumberFormatException before any rcode is set.
		boolean isFind = false;
		for (int i=0; i<allowCode.length; i++) {
			if (origPCode==allowCode[i]) {
				isFind = true;
				break;
			}
		}
		// The checks run in a fixed order, and the first failure sets its rcode and throws, so
		// later checks are not reached.
		if (!isFind) {
			ctx.setRcode("1821");
			throw new TxException("cannot find original PCode");
		}
		
		//1. 交易未被冲掉過(status 應為'1') rcode 1822
		if (isChkStatus) {
			if (onlTxnInfo.getStatus().equals("1")==false) {
				ctx.setRcode("1822");
				throw new TxException("onlTxnInfo.getStatus()!=1");
			}
		}
		
		//2. 交易必需為同一pos rcode 1823
		String termId = ctx.getLmsTerminalId();
		// Exact string comparison of the stored TERM_ID with the terminal id of the current
		// request; any difference, including padding, gives 1823.
		if (onlTxnInfo.getTermId().equals(termId)==false) {
			ctx.setRcode("1823");
			throw new TxException("It is not the same terminal id.");
		}
	}

	/**
	 * Delegates with insertReward and insertRedeem both true.
	 */
	public static void insertAdviceBalUpdate(LMSContext ctx, String adviceFlag, String lmsInvoiceNo)
		throws SQLException {
		insertAdviceBalUpdate(ctx, adviceFlag, lmsInvoiceNo, true, true);
	}
	
	
	/**
	 * One BalUpdateUtil instance, shared by every call to the insertAdviceBalUpdate overloads.
	 */
	private static final BalUpdateUtil balUpdateUtil = new BalUpdateUtil();
	
	/**
	 * 寫入被冲銷交易給 加減點程式處理 <br>
	 * 檢查 adviceFlag 後,每個要冲的bonus id則insert一筆資料到bal_update_dtl
	 * TB_BAL_UPDATE_DTL
	 */
	public static void insertAdviceBalUpdate(LMSContext ctx, String adviceFlag, String lmsInvoiceNo, 
		boolean insertReward, boolean insertRedeem) throws SQLException {
		
		// Card number and expiry come from the LMS request fields of ctx, not from
		// ctx.getCardInfo() as in the repair and update methods; BalUpdateUtil gets paper coupons
		// included and a trailing 1.
		String cardNo = ctx.getLMSCardNbr();
		String expiryDate = ctx.getLMSCardExpirationDate();
		balUpdateUtil.insertBalUpdate(
			ctx.getConnection(), cardNo, expiryDate, lmsInvoiceNo, ctx.getHostDate(), ctx.getHostTime(), adviceFlag, 
			txnTableName, txnDtlTableName, true, 1);
	}
	
		
	/**
	 * 寫入被冲銷交易給 加減點程式處理 <br>
	 * 檢查 adviceFlag 後,每個要冲的bonus id則insert一筆資料到bal_update_dtl
	 * TB_BAL_UPDATE_DTL
	 */
	public static void insertAdviceBalUpdate(LMSContext ctx, String adviceFlag, String lmsInvoiceNo,
		boolean isIncludePaperCoupon) throws SQLException {
		
		// Same as the overload above, except that the caller chooses whether paper coupons are
		// included.
		String cardNo = ctx.getLMSCardNbr();
		String expiryDate = ctx.getLMSCardExpirationDate();
		balUpdateUtil.insertBalUpdate(
			ctx.getConnection(), cardNo, expiryDate, lmsInvoiceNo, ctx.getHostDate(), ctx.getHostTime(), adviceFlag, 
			txnTableName, txnDtlTableName, isIncludePaperCoupon, 1);
	}
	
	

	/**
	 * 寫入被冲銷交易給 加減點程式處理 <br>
	 * 自動加挑 以head advice header record 內 若含點數冲銷註記  則加dtl advice type 1 update  point
	 * 			若含紅利折抵註記 則加dtl advice type 6 update  point  
	 * 			若含現金折抵註記 則加dtl advice type 8 update  point  
	 * 			其餘忽略
	 * TB_BAL_UPDATE
	 * TB_BAL_UPDATE_DTL
	 * 
	 */
	public static void insertRepairAdviceBalUpdate(LMSContext ctx, String adviceFlag, String lmsInvoiceNo)
	throws SQLException {	
		//Header
		if(adviceFlag!= null && (adviceFlag.charAt(0)=='1' ||
								adviceFlag.charAt(1)=='1' ||
								adviceFlag.charAt(2)=='1' ||
								adviceFlag.charAt(3)=='1' ||
								adviceFlag.charAt(4)=='1' ||
								adviceFlag.charAt(5)=='1')){
			// The header is written when any of the six positions is '1', so a non-null adviceFlag
			// is expected to hold six characters; header failures are only logged, so the detail
			// copies below still run.
			insertAdviceBalUpdateHeader(ctx,lmsInvoiceNo);
		}
			
		String cardNo = ctx.getCardInfo().getCardNo(); 
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		// The copy selects the TB_BAL_UPDATE_DTL rows of the reversed transaction
		// (dw_lms_invoice_no equal to lmsInvoiceNo) whose bonus_id starts with the chosen digit,
		// and inserts them again with new PAR_MON/PAR_DAY and status '0'; one statement text
		// serves all three digits.
		StringBuffer	strb=null ;
		strb = new StringBuffer();
		
		//Insert BalanceUpdateDtl for 點數冲銷 +
		strb.append("Insert into TB_BAL_UPDATE_DTL ( card_no, expiry_date, lms_invoice_no, ");
		strb.append("bonus_id, bonus_sdate, bonus_edate, bonus_qty, sign, par_mon, par_day,status) ");
		strb.append("Select card_no, expiry_date, lms_invoice_no, ");
		strb.append("bonus_id, bonus_sdate, bonus_edate, bonus_qty, sign, ?, ?, '0'");
		strb.append("From TB_BAL_UPDATE_DTL ");
		strb.append("Where card_no=? and expiry_date=? and dw_lms_invoice_no=? and substr(bonus_id, 1, 1)=?");

		// Positions 0–3 all map to the digit '1', so this copy runs at most once even when several
		// of them are set.
		String digit = null;
		if(adviceFlag!= null && (adviceFlag.charAt(0)=='1' ||
								 adviceFlag.charAt(1)=='1' || 
								 adviceFlag.charAt(2)=='1' ||
								 adviceFlag.charAt(3)=='1'))
		{
			digit = "1";
			Vector<String> params = new Vector<String>();
			// PAR_MON and PAR_DAY are the host date characters at indexes 4–5 and 6–7, so the host
			// date needs at least eight characters; the parameter order must match the
			// placeholders.
			params.add(ctx.getHostDate().substring(4,6));
			params.add(ctx.getHostDate().substring(6,8));
			params.add(cardNo);
			params.add(expiryDate);
			params.add(lmsInvoiceNo);
			params.add(digit);
			SqlResult sr = DbUtil.sqlAction(strb.toString(), params,ctx.getConnection());
			logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
		}
		
		// Independent of the block above, so one call can run up to three copies.
		if(adviceFlag!= null && adviceFlag.charAt(4)=='1')
		{
			digit = "6";
			Vector<String> params = new Vector<String>();
			params.add(ctx.getHostDate().substring(4,6));
			params.add(ctx.getHostDate().substring(6,8));
			params.add(cardNo);
			params.add(expiryDate);
			params.add(lmsInvoiceNo);
			params.add(digit);
			
			SqlResult sr = DbUtil.sqlAction(strb.toString(), params,ctx.getConnection());
			logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
		}
		
		if(adviceFlag!= null && adviceFlag.charAt(5)=='1')
		{
			digit = "8";
			Vector<String> params = new Vector<String>();
			params.add(ctx.getHostDate().substring(4,6));
			params.add(ctx.getHostDate().substring(6,8));
			params.add(cardNo);
			params.add(expiryDate);
			params.add(lmsInvoiceNo);
			params.add(digit);
			SqlResult sr = DbUtil.sqlAction(strb.toString(), params,ctx.getConnection());
			logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
		}
		
	} 
	/**
	 * Copies this card's TB_ONL_TXN row for the invoice into TB_BAL_UPDATE, with ISS_MEM_ID taken
	 * from the issuer and TXN_DATE, TXN_TIME, PAR_MON and PAR_DAY taken from host values; an
	 * SQLException is logged as a warning and not rethrown.
	 */
	private static void insertAdviceBalUpdateHeader(LMSContext ctx,String lmsInvoiceNo){
		
		String cardNo = ctx.getCardInfo().getCardNo(); 
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
        String				  sqlCmd= "insert into TB_BAL_UPDATE (CARD_NO,EXPIRY_DATE,LMS_INVOICE_NO,ACQ_MEM_ID,ISS_MEM_ID,"
                    + "MERCH_ID,STORE_COUNTER_ID,TERM_ID,POS_ID,POS_SERNO,BATCH_NO,"
                    + "P_CODE,TXN_DATE,TXN_TIME,PAR_MON,PAR_DAY ) "
                    + "select CARD_NO,EXPIRY_DATE,LMS_INVOICE_NO,ACQ_MEM_ID,"
                    + "?,MERCH_ID,STORE_COUNTER_ID,TERM_ID,POS_ID,POS_SERNO,BATCH_NO,"
                    + "P_CODE,?,?,?,? "
                    + "from TB_ONL_TXN where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=? ";
        
		// The five select-list placeholders come first, then the three in the WHERE clause.
		Vector<String> params = new Vector<String>();
		
		params.add(ctx.getIssuerInfo().getMemId());
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		params.add(ctx.getHostDate().substring(4,6));
		params.add(ctx.getHostDate().substring(6,8));
		params.add(cardNo);
		params.add(expiryDate);
		params.add(lmsInvoiceNo);
		
		
		try{
			SqlResult	sr = DbUtil.sqlAction(sqlCmd,params,ctx.getConnection(),false);
			logger.debug(new StringBuilder("update cnt:").append(sr.getRecordCount()).toString());
		}catch(SQLException sqle){
			//header 寫入失敗時只記錄, 不中斷處理
			logger.warn("SDD:no need to process advice insert header fail.");
		}
	}
	
	/**
	 * 更新到 TB_ONL_TXN 的 ADVICE_FLAG 欄位.
	 */
	public static void updateAdviceFlag(LMSContext ctx, String adviceFlag, String lmsInvoiceNo) throws SQLException {
		//1. 更新到 TB_ONL_TXN 的 ADVICE_FLAG 欄位.
		String sqlUpd = "update TB_ONL_TXN set ADVICE_FLAG=? where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=?";
		Vector<String> paramsUpd = new Vector<String>();
		// A null or one-character adviceFlag is stored as "000000"; any longer value is stored
		// unchanged.
		paramsUpd.add( (adviceFlag!=null && adviceFlag.length()>1 ? adviceFlag : "000000") );
		paramsUpd.add(ctx.getCardInfo().getCardNo());
		paramsUpd.add(ctx.getCardInfo().getExpiryDate());
		paramsUpd.add(lmsInvoiceNo);
		SqlResult sr = DbUtil.sqlAction(sqlUpd, paramsUpd, ctx.getConnection());
		if (sr != null) {
			logger.debug(new StringBuilder("update org TB_ONL_TXN adviceFlag=").append(sr.getRecordCount()).toString());
		}
	}

	/**
	 * 檢查 adviceFlag 後,將TB_BAL_UPDATE_DTL status 更新
	 * @param ctx LMSContext
	 * @param adviceFlag
	 * @param dwInvoiceNo 要冲的交易
	 * @param status 新狀態
	 * @param whereStatus where statu=?
	 * @throws SQLException
	 */
	public static void updateDwBalUpdateStatus(LMSContext ctx, String adviceFlag, String dwInvoiceNo,
		String status, String whereStatus) throws SQLException {
		
		//2. 檢查 adviceFlag 後,將TB_BAL_UPDATE_DTL status 更新 for 要冲的交易
		if (adviceFlag == null) return;
		
		// Builds the IN list from adviceFlag: "100011" gives in ('1','6','8') and "000010" gives
		// in ('6'); count decides whether a comma goes first.
		StringBuffer sql = new StringBuffer();
		sql.append("update TB_BAL_UPDATE_DTL set status = ? ");
		sql.append("where CARD_NO=? and EXPIRY_DATE=? and DW_LMS_INVOICE_NO=? ");
		sql.append("and status =? and substr(bonus_id,1,1) ");
		sql.append("in ( ");
		int count = 0;
		if (adviceFlag.charAt(0) == '1' || adviceFlag.charAt(1) == '1' || adviceFlag.charAt(2) == '1' || adviceFlag.charAt(3) == '1') {
			sql.append ( count > 0 ? ",'1'" : "'1'" );
			++count;
		}
		if (adviceFlag.charAt(4) == '1'){
			sql.append ( count > 0 ? ",'6'" : "'6'" );
			++count;
		}
		if (adviceFlag.charAt(5) == '1'){
			sql.append ( count > 0 ? ",'8'" : "'8'" );
			++count;
		}
		sql.append(") ");
		// With no flag set the list is empty, so the method returns without running any SQL.
		if (count == 0)
			return;

		// Only rows whose status currently equals whereStatus move to status, for the card in
		// ctx.getCardInfo() and the reversed invoice dwInvoiceNo.
		Vector<String> params = new Vector<String>();
		params.add(status);
		params.add(ctx.getCardInfo().getCardNo());
		params.add(ctx.getCardInfo().getExpiryDate());
		params.add(dwInvoiceNo);
		params.add(whereStatus);
		DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
	}

}
