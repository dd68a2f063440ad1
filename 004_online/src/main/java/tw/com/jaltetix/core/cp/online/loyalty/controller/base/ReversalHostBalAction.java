/*
 * Reverses the bonus quantities that an original online transaction posted to a host-side balance
 * table, by running a generated UPDATE for each direction. The context's host mode picks the table
 * and key: C updates TB_CARD_BAL by card and expiry, A updates TB_ACCT_BAL by account and region,
 * and U updates TB_CUST_BAL by customer and region. Credit and debit columns are updated
 * separately, each only when a transaction-code list for that direction is known. isAdd decides
 * whether the summed detail quantity is added or subtracted. The code lists are instance fields
 * that doAction may overwrite from the property tables on each call.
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

public class ReversalHostBalAction implements IBizAction
{
    private static final Logger logger = Logger.getLogger(ReversalHostBalAction.class);

    /**
     * Picks the sign in the generated SQL: true adds the original detail quantities to the
     * balance, and false subtracts them.
     */
    private boolean isAdd = false;
    /**
     * Transaction-code lists for the credit (cr_bonus_qty) and debit (db_bonus_qty) updates. A
     * null list skips that update.
     */
    private String crTxCode;
    private String dbTxCode;
    /**
     * Optional maps from the LMS processing code to a credit or debit code list. When set, they
     * replace crTxCode and dbTxCode on every doAction call.
     */
    private Properties rewardTxCode;
    private Properties redeemTxCode;

    /**
     * Uses fixed code lists for every transaction this instance handles.
     */
    public ReversalHostBalAction(boolean isAdd, String crTxCode, String dbTxCode) {
        this.isAdd = isAdd;
        this.crTxCode = crTxCode;
        this.dbTxCode = dbTxCode;
    }
    /**
     * Looks up the code lists per transaction by processing code. crTxCode and dbTxCode stay null
     * until doAction fills them.
     */
    public ReversalHostBalAction(boolean isAdd, Properties rewardTxCode, Properties redeemTxCode) {
        this.isAdd = isAdd;
        this.rewardTxCode = rewardTxCode;
        this.redeemTxCode = redeemTxCode;
    }
    /**
     * Runs the action only when an original transaction is attached and its status is not '9'.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if (ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")) {
        	return true;
        }
        return false;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
    	String hostMode = ctx.getHostMode();
        // Without a host mode no table can be chosen, so the action returns without touching any
        // balance.
        if (hostMode == null) {
            return;
        }
        String pcode = ctx.getLmsPcode();
        // A processing code missing from a table makes getProperty return null, which skips that
        // direction below. The result is stored in the field, so it replaces any value left by an
        // earlier call.
        if (rewardTxCode != null) {
            crTxCode = rewardTxCode.getProperty(pcode);
        }
        if (redeemTxCode != null) {
            dbTxCode = redeemTxCode.getProperty(pcode);
        }
        String lmsInvoiceNo =ctx.getOrigTxnInfo().getLmsInvoiceNo();
        String sqlHostBal = null;
        Vector<String> params = null;
        int cnt=0;
        if (hostMode.equalsIgnoreCase("C")) {
            // Parameter order follows the C query's placeholders: the invoice number sits inside
            // the subquery, before the card and expiry of the outer WHERE.
            params = new Vector<String>();
            params.add(lmsInvoiceNo);
            params.add(ctx.getCardInfo().getCardNo());
            params.add(ctx.getCardInfo().getExpiryDate());
            // The credit and debit updates share one parameter list because both statements have
            // the same placeholders.
            if (crTxCode != null) {
                sqlHostBal = genReversalSql("C", true);
                SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
                cnt = sr.getRecordCount();
                logger.debug("reversal cr host update count :" + cnt);
            }
            if (dbTxCode != null) {
                sqlHostBal = genReversalSql("C", false);
                SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
                cnt = sr.getRecordCount();
                logger.debug("reversal db host update count :" + cnt);
            }

        }
        else if (hostMode.equalsIgnoreCase("A")) {
            // For A the subquery binds card, expiry and invoice itself, and the outer WHERE binds
            // account ID and region ID, so the order here differs from the C branch.
            params = new Vector<String>();
            params.add(ctx.getCardInfo().getCardNo());
            params.add(ctx.getCardInfo().getExpiryDate());
            params.add(lmsInvoiceNo);
            params.add(ctx.getCardInfo().getAcctId());
            params.add(ctx.getCardInfo().getRegionId());
            if (crTxCode != null) {
                sqlHostBal = genReversalSql("A", true);
                SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
                cnt = sr.getRecordCount();
                logger.debug("reversal cr host update count :" + cnt);
            }
            if (dbTxCode != null) {
                sqlHostBal = genReversalSql("A", false);
                SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
                cnt = sr.getRecordCount();
                logger.debug("reversal db host update count :" + cnt);
            }

        }
        else if (hostMode.equalsIgnoreCase("U")) {
            // Same shape as the A branch, with the customer ID in place of the account ID.
            params = new Vector<String>();
            params.add(ctx.getCardInfo().getCardNo());
            params.add(ctx.getCardInfo().getExpiryDate());
            params.add(lmsInvoiceNo);
            params.add(ctx.getCardInfo().getCustId());
            params.add(ctx.getCardInfo().getRegionId());
            if (crTxCode != null) {
                sqlHostBal = genReversalSql("U", true);
                SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
                cnt = sr.getRecordCount();
                logger.debug("reversal cr host update count :" + cnt);
            }
            if (dbTxCode != null) {
                sqlHostBal = genReversalSql("U", false);
                SqlResult sr = DbUtil.sqlAction(sqlHostBal, params, ctx.getConnection());
                cnt = sr.getRecordCount();
                logger.debug("reversal db host update count :" + cnt);
            }
        }

    }
    /**
     * Builds the UPDATE for one table and one direction. The new value is the column plus or minus
     * the sum of bonus_qty over the TB_ONL_TXN_DTL rows of the original invoice that match the
     * balance row's bonus ID and bonus start and end dates, have a txn_code in the direction's
     * list, and belong to a bonus of type 'H'. Example: C, credit and isAdd false give
     * "cr_bonus_qty = cr_bonus_qty -NVL((Select sum(bonus_qty) ...),0)".
     */
    private String genReversalSql(String mode, boolean isCr)
    {
        StringBuffer strbsql = new StringBuffer();
        if (mode.equals("C") ) {
            strbsql.append("Update TB_CARD_BAL A Set ");
            strbsql.append(isCr ? "cr_bonus_qty = cr_bonus_qty " : "db_bonus_qty = db_bonus_qty ");
            strbsql.append(isAdd ? "+" : "-");
            // NVL turns a sum over no matching detail rows into 0, so balance rows the transaction
            // never touched keep their value.
            strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
            // Only the C table joins detail rows to the balance row by card and expiry; A and U
            // bind card and expiry as parameters instead.
            strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
            strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
            strbsql.append("and B.bonus_edate=A.bonus_edate ");
            strbsql.append(isCr ? composeSql(crTxCode) : composeSql(dbTxCode));
            strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='H'))");
            strbsql.append("),0) ");
            strbsql.append("where CARD_NO=? and EXPIRY_DATE=?  ");
        }
        else if (mode.equals("A")) {
            strbsql.append("Update TB_ACCT_BAL A Set ");
            strbsql.append(isCr ? "cr_bonus_qty = cr_bonus_qty " : "db_bonus_qty = db_bonus_qty ");
            strbsql.append(isAdd ? "+" : "-");
            strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
            strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
            strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
            strbsql.append("and B.bonus_edate=A.bonus_edate ");
            strbsql.append(isCr ? composeSql(crTxCode) : composeSql(dbTxCode));
            strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='H'))");
            strbsql.append("),0) ");
            strbsql.append("where ACCT_ID=? and REGION_ID=? ");
        }
        else if (mode.equals("U")) {
            strbsql.append("Update TB_CUST_BAL A Set ");
            strbsql.append(isCr ? "cr_bonus_qty = cr_bonus_qty " : "db_bonus_qty = db_bonus_qty ");
            strbsql.append(isAdd ? "+" : "-");
            strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
            strbsql.append("B.card_no=? and B.expiry_date=? and B.lms_invoice_no=? ");
            strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
            strbsql.append("and B.bonus_edate=A.bonus_edate ");
            strbsql.append(isCr ? composeSql(crTxCode) : composeSql(dbTxCode));
            strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='H'))");
            strbsql.append("),0) ");
            strbsql.append("where CUST_ID=? and REGION_ID=? ");

        }
        // doAction calls this only with C, A or U. Any other mode yields an empty string.
        return strbsql.toString();
    }
    /**
     * Turns a code list into an OR clause over B.txn_code after parsing it with
     * ArraysUtil.toIntArray. Example: codes 10 and 20 give " and  ( B.txn_code = '10' or
     * B.txn_code = '20' ) ". The leading " and " lets the clause follow the bonus date conditions
     * directly.
     */
    private String composeSql(String param) {
        int[] params = ArraysUtil.toIntArray(param);
        StringBuffer strb = new StringBuffer(" and ");
        strb.append(" ( ");
        for(int i=0, size=params.length; i<size; i++) {
            if(i>0)
                strb.append(" or ");
            strb.append("B.txn_code = '").append(params[i]).append("'");
        }
        strb.append(" ) ");
        return strb.toString();
    }
}
