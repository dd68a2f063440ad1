/*
 * Adds to or subtracts from a card's TB_CARD_BAL credit and debit bonus quantities. The amount is
 * the total of the original invoice's TB_ONL_TXN_DTL lines that carry the chosen transaction
 * codes. The credit and debit codes are either fixed in the constructor or looked up by the
 * current pcode in two Properties maps on each call. doAction does nothing without a chip mode.
 * Otherwise it builds one UPDATE for each side whose code is set and runs it with the invoice
 * number, card number and expiry date.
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

/**
 * Reverses the chip card balances of the original transaction, selecting the
 * transaction details by txn_code.
 */
public class ReversalChipBalAction implements IBizAction {
    private static final Logger logger = Logger.getLogger(ReversalChipBalAction.class);
    /**
     * When true the detail sums are added to the balances; when false they are subtracted.
     */
    private boolean isAdd = false;
    private String crTxCode;
    private String dbTxCode;
	/**
	 * When a map is set, doAction overwrites the matching code field from it on each call; a pcode
	 * missing from the map leaves that code null, and that side is skipped.
	 */
	private Properties rewardTxCode;
	private Properties redeemTxCode;

    public ReversalChipBalAction(boolean isAdd, String crTxCode, String dbTxCode) {
        this.isAdd = isAdd;
        this.crTxCode = crTxCode;
        this.dbTxCode = dbTxCode;
    }

	public ReversalChipBalAction(boolean isAdd, Properties rewardTxCode, Properties redeemTxCode) {
        this.isAdd = isAdd;
		this.rewardTxCode = rewardTxCode;
		this.redeemTxCode = redeemTxCode;
    }

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        if (ctx.getOrigTxnInfo() == null || ctx.getOrigTxnInfo().getStatus().equals("9"))
            return false;
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		if (ctx.getChipMode() != null) {
			String pcode = ctx.getLmsPcode();
			if (rewardTxCode != null) {
				crTxCode = rewardTxCode.getProperty(pcode);
			}
			if (redeemTxCode != null) {
				dbTxCode = redeemTxCode.getProperty(pcode);
			}

            String lmsInvoiceNo = ctx.getOrigTxnInfo().getLmsInvoiceNo();
            // The order matches the placeholders: the invoice number in the sub-select, then the
            // card number and expiry date in the outer WHERE. Both updates share this vector.
            Vector<String> params = new Vector<String>();
            params.add(lmsInvoiceNo);
            params.add(ctx.getCardInfo().getCardNo());
            params.add(ctx.getCardInfo().getExpiryDate());

            if (crTxCode != null) {
                String sql = genReversalSql(true);
                SqlResult sr = DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
                // The update count is only logged.
                int cnt = sr.getRecordCount();
                logger.debug("reversal chip cr TB_CARD_BAL update count :" + cnt);
            }
            if (dbTxCode != null) {
                String sql = genReversalSql(false);
                SqlResult sr = DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
                int cnt = sr.getRecordCount();
                logger.debug("reversal chip db TB_CARD_BAL update count :" + cnt);
            }
        }// if
    }

    /**
     * Every TB_CARD_BAL row of the card is updated, and rows with no matching detail line get NVL
     * 0 and keep their value. Only detail lines with the same bonus id and dates, one of the codes
     * and a bonus of type C are summed. Example: isAdd false and two credit lines of 10 and 5 for
     * one bonus: that bonus's cr_bonus_qty drops by 15.
     */
    private String genReversalSql(boolean isCr) {
        StringBuffer strbsql = new StringBuffer();
        strbsql.append("Update TB_CARD_BAL A Set ");
        strbsql.append(isCr ? "cr_bonus_qty = cr_bonus_qty " : "db_bonus_qty = db_bonus_qty ");
        strbsql.append((isAdd) ? "+" : "-");
        strbsql.append("NVL((Select sum(bonus_qty) From TB_ONL_TXN_DTL B Where ");
        strbsql.append("B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.lms_invoice_no=? ");
        strbsql.append("and B.bonus_id=A.bonus_id and B.bonus_sdate=A.bonus_sdate ");
        strbsql.append("and B.bonus_edate=A.bonus_edate ");
        strbsql.append(isCr ? composeSql(crTxCode) : composeSql(dbTxCode));
        strbsql.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='C'))");
        strbsql.append("),0) ");
        strbsql.append("where CARD_NO=? and EXPIRY_DATE=?  ");
        return strbsql.toString();
    }

    /* builds " and ( B.txn_code = 'x' or ... ) " from the numeric txn codes in param */
    private String composeSql(String param) {
        // Codes are converted to ints and written back as quoted strings. Example: codes 11 and 12
        // give " and  ( B.txn_code = '11' or B.txn_code = '12' ) ".
        int[] params = ArraysUtil.toIntArray(param);
        StringBuffer strb = new StringBuffer(" and ");
        strb.append(" ( ");
        for (int i = 0, size = params.length; i < size; i++) {
            if (i > 0) {
                strb.append(" or ");
            }
            strb.append("B.txn_code = '").append(params[i]).append("'");
        }
        strb.append(" ) ");
        return strb.toString();
    }
}
