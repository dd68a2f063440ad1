/*
 * Reverses the paper-coupon credit and debit quantities that an original loyalty transaction
 * posted to a balance table, by running generated UPDATE statements on the context's connection.
 * doAction first resolves the credit and debit transaction codes, either fixed at construction or
 * looked up by processing code, then picks the card, account or customer balance table from the
 * chip and host modes. For each side whose code is not null, genReversalSql builds the statement
 * and composeSql adds the transaction-code filter. The parameter vector built in doAction must
 * follow the placeholder order of the chosen statement.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;

public class ReversalPaperCoupon implements IBizAction{
	private static final Logger logger = Logger.getLogger(ReversalPaperCoupon.class);
	/**
	 * When true the summed detail quantity is added back to the balance column; when false it is
	 * subtracted.
	 */
	private boolean isAdd = false;
	private String crTxCode;
	private String dbTxCode;
	/**
	 * Optional tables keyed by processing code; when set, doAction overwrites crTxCode and
	 * dbTxCode from them on every call.
	 */
	private Properties rewardTxCode;
	private Properties redeemTxCode;
	/**
	 * 
	 * @param AddCount:if true方式為update paper coupon balance ptoc=ptoc+eh qty
	 * @param crTxCode:在討論promotiom額度
	 * @param dbTxCode:在討論redeem額度
	 */
	public ReversalPaperCoupon(boolean AddCount,String crTxCode,String dbTxCode){
		this.isAdd=AddCount;
		this.crTxCode=crTxCode;
		this.dbTxCode=dbTxCode;
	}
	/**
	 * 
	 * @param AddCount:if true方式為update paper coupon balance ptoc=ptoc+eh qty
	 * @param crTxCode:在討論promotiom額度
	 * @param dbTxCode:在討論redeem額度
	 */
	public ReversalPaperCoupon(boolean AddCount,Properties crTxCode,Properties dbTxCode){
		this.isAdd=AddCount;
		this.rewardTxCode=crTxCode;
		this.redeemTxCode=dbTxCode;
	}
	/*
	 * Reversal: only modify eh matched the orig txn
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		String sqlHostBal=null;
		Vector<String> params=null;
		String pcode = ctx.getLmsPcode();
		// A processing code missing from the table yields null, which skips that side below.
		if(rewardTxCode!=null){
			this.crTxCode=rewardTxCode.getProperty(pcode);
		}
		if(redeemTxCode!=null){
			this.dbTxCode=redeemTxCode.getProperty(pcode);
		}
		// && binds tighter than ||, so card-balance mode applies when either the chip mode or the
		// host mode is C; the chip mode is not consulted for the A and U branches.
		if(ctx.getChipMode()!=null && ctx.getChipMode().equalsIgnoreCase("C") 
				|| ctx.getHostMode()!=null && ctx.getHostMode().equalsIgnoreCase("C")){
			params = new Vector<String>();
			// Order must match the statement: the invoice number fills the subquery placeholder,
			// then card number and expiry fill the outer WHERE.
			params.add(ctx.getOrigTxnInfo().getLmsInvoiceNo());
			// Card number and expiry from the context win; the original transaction's values are
			// the fallback.
			params.add(ctx.getLMSCardNbr()!=null?ctx.getLMSCardNbr():ctx.getOrigTxnInfo().getCardNo());
			params.add(ctx.getLMSCardExpirationDate()!=null?ctx.getLMSCardExpirationDate():ctx.getOrigTxnInfo().getExpiryDate());
			int cnt;
			SqlResult sr;
			if(crTxCode!=null){
				sqlHostBal=genReversalSql("C",true);
				sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
				cnt=sr.getRecordCount();
				// A count of zero means no balance row matched; nothing is thrown.
				logger.debug("reversal cr paper coupon update count :"+cnt);
				
			}
			if(dbTxCode!=null){
				sqlHostBal=genReversalSql("C",false);  
				sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
				cnt=sr.getRecordCount();
				logger.debug("reversal db paper coupon update count :"+cnt);
			}
		}else if(ctx.getHostMode()!=null && ctx.getHostMode().equalsIgnoreCase("A")){
			params = new Vector<String>();
			params.add(ctx.getLMSCardNbr());
			params.add(ctx.getLMSCardExpirationDate());
			// Here card, expiry and invoice all fill the subquery, and account id with region id
			// fill the outer WHERE.
			params.add(ctx.getOrigTxnInfo().getLmsInvoiceNo());
			params.add(ctx.getCardInfo().getAcctId());
			params.add(ctx.getCardInfo().getRegionId());
			int cnt;
			SqlResult sr;
			if(crTxCode!=null){
				sqlHostBal=genReversalSql("A",true);
				sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
				cnt=sr.getRecordCount();
				logger.debug("reversal cr paper coupon update count :"+cnt);
				
			}
			if(dbTxCode!=null){
				sqlHostBal=genReversalSql("A",false);  
				sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
				cnt=sr.getRecordCount();
				logger.debug("reversal db paper coupon update count :"+cnt);
			}
		}else if(ctx.getHostMode()!=null && ctx.getHostMode().equalsIgnoreCase("U")){
			params = new Vector<String>();
			params.add(ctx.getLMSCardNbr());
			params.add(ctx.getLMSCardExpirationDate());
			params.add(ctx.getOrigTxnInfo().getLmsInvoiceNo());
			// Same layout as the account branch, with the customer id in place of the account id.
			params.add(ctx.getCardInfo().getCustId());
			params.add(ctx.getCardInfo().getRegionId());
			int cnt;
			SqlResult sr;
			if(crTxCode!=null){
				sqlHostBal=genReversalSql("U",true);
				sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
				cnt=sr.getRecordCount();
				logger.debug("reversal cr paper coupon update count :"+cnt);
				
			}
			if(dbTxCode!=null){
				sqlHostBal=genReversalSql("U",false);  
				sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
				cnt=sr.getRecordCount();
				logger.debug("reversal db paper coupon update count :"+cnt);
			}
		}
	}
	
	/**
	 * mode selects TB_CARD_BAL, TB_ACCT_BAL or TB_CUST_BAL; any other value returns an empty
	 * string, though doAction only passes C, A or U.
	 */
	private String genReversalSql(String mode,boolean isCr){
		StringBuffer strbsql = new StringBuffer();
		if(mode.equals("C")){
			strbsql.append("Update TB_CARD_BAL A Set ");// CARD balance
			strbsql.append(isCr?"cr_bonus_qty = cr_bonus_qty ":"db_bonus_qty = db_bonus_qty ");
			strbsql.append(isAdd?"+":"-");
			// NVL turns the subquery's NULL, when no detail rows match, into 0, so the balance
			// stays as it is. Example: matching rows of 30 and 20 with isAdd false lower
			// cr_bonus_qty by 50.
			strbsql.append("NVL(");
			strbsql.append("(Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
			// In card mode the subquery correlates on the updated row's card and expiry, so only
			// the invoice number is bound here.
			strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
			// Rows must also match the balance row's bonus id and its start and end dates, so each
			// balance row is adjusted only by its own bonus.
			strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
			strbsql.append("and B.bonus_edate=A.bonus_edate ");
			strbsql.append(isCr?composeSql(this.crTxCode):composeSql(this.dbTxCode));
			// Only bonuses of type P are counted.
			strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='P')) ");
			// mode is one of the fixed letters, so only detail rows of the same balance type are
			// summed.
			strbsql.append("and B.balance_type = '"+mode+"'"+"),0) ");
			strbsql.append("where CARD_NO=? and EXPIRY_DATE=?  ");
		}else if(mode.equals("A")){
			strbsql.append("Update TB_ACCT_BAL A Set ");// ACCT balance
			strbsql.append(isCr?"cr_bonus_qty = cr_bonus_qty ":"db_bonus_qty = db_bonus_qty ");
			strbsql.append(isAdd?"+":"-");
			strbsql.append("NVL(");
			strbsql.append("(Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
			strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
			strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
			strbsql.append("and B.bonus_edate=A.bonus_edate ");
			strbsql.append(isCr?composeSql(this.crTxCode):composeSql(this.dbTxCode));
			strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='P')) ");
			strbsql.append("and B.balance_type = '"+mode+"'"+"),0) ");
			strbsql.append("where ACCT_ID=? and REGION_ID=? ");
		}else if(mode.equals("U")){
			strbsql.append("Update TB_CUST_BAL A Set ");// CUST balance
			strbsql.append(isCr?"cr_bonus_qty = cr_bonus_qty ":"db_bonus_qty = db_bonus_qty ");
			strbsql.append(isAdd?"+":"-");
			strbsql.append("NVL(");
			strbsql.append("(Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
			strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
			strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
			strbsql.append("and B.bonus_edate=A.bonus_edate ");
			strbsql.append(isCr?composeSql(this.crTxCode):composeSql(this.dbTxCode));
			strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='P')) ");
			strbsql.append("and B.balance_type = '"+mode+"'"+"),0) ");
			strbsql.append("where CUST_ID=? and REGION_ID=? ");
		}
		return strbsql.toString();
	}
	
	/**
	 * The code string is parsed into ints by ArraysUtil, so each code is written back as a number
	 * inside quotes. Example: an array {3} gives " and  ( B.txn_code = '3' ) ".
	 */
	private String composeSql(String param){
		int[] params = ArraysUtil.toIntArray(param);
		/**
		 * 串成以下format:
		 * and ( B.txn_code = '2' or B.txn_code = '9' )
		 */
		StringBuffer strb = new StringBuffer(" and ");
		strb.append(" ( ");
		for (int i = 0, size = params.length; i < size; i++) {
			// The separator goes before every term but the first.
			if (i > 0) {
				strb.append(" or ");
			}
			strb.append("B.txn_code = '").append(params[i]).append("'");
		}
		strb.append(" ) ");
		
		return strb.toString();
	}

	/**
	 * Both paths return true, so this action is always applied.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
	// check 9
	if(ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")){
			return true;
	}	
	return true;
	}
	

}
