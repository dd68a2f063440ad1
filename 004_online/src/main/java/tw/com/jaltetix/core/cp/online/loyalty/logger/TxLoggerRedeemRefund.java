/*
 * Handles refunds of redeem transactions. It inherits everything from TxLoggerRedeemVoid except
 * the detail insert, which copies the original redeem detail rows into new refund rows with a
 * single INSERT ... SELECT, so there is no per-row loop.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * 折抵初始狀態交易退貨交易 Logger
 * 
 */
public class TxLoggerRedeemRefund extends TxLoggerRedeemVoid {

    /** Logger */
    private static final Logger logger = Logger.getLogger(TxLoggerRedeemRefund.class);

    /**
     *  DB : 產生交易明細 TB_ONL_TXN_DTL
     */
    @Override
    public void insertTxnDtl(LMSContext ctx, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException {
        BerTLV tlv = ctx.getLMSMsg();
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
        String hostDate = ctx.getHostDate();
        // hostDate must be at least 8 characters or substring throws; characters 5-6 go to PAR_MON
        // and 7-8 to PAR_DAY, and a null date gives empty strings for both.
        String parMon = (hostDate != null ? hostDate.substring(4, 6) : "");
        String parDay = (hostDate != null ? hostDate.substring(6, 8) : "");
        // The order of the parameters must match the placeholders: the new invoice number, PAR_MON
        // and PAR_DAY in the select list, then card number, expiry date and original invoice
        // number in the WHERE clause.
        Vector<String> params = new Vector<String>();
        params.add(lmsInvoiceNo);
        params.add(parMon);
        params.add(parDay);
        params.add(cardNo);
        params.add(expiryDate);
        params.add(origInvoiceRefNo);
        // 複製原折抵交易明細為退貨明細，P_CODE 末碼改為 6
        StringBuffer sqlRedeemRefund = new StringBuffer();
        sqlRedeemRefund.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");
        sqlRedeemRefund.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID,BONUS_SDATE, ");
        sqlRedeemRefund.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,PAR_MON,PAR_DAY,REGION_ID ) ");
        sqlRedeemRefund.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, ");
        // Copied rows get txn code 8206 and the current message's invoice number, while the bonus,
        // balance and amount columns come unchanged from the source rows.
        sqlRedeemRefund.append("'").append(8206).append("', CARD_NO, EXPIRY_DATE, ?, ");
        sqlRedeemRefund.append("substr(P_CODE,1,3)||'").append('6').append("', BONUS_ID, ");
        sqlRedeemRefund.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,?,?,REGION_ID FROM TB_ONL_TXN_DTL ");
        // Source rows are the ones with txn code 8207 for the same card, expiry date and original
        // invoice number; if none match, nothing is inserted.
        sqlRedeemRefund.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='").append(8207).append("' ");
        // One statement inserts a refund row for each matching source row, and the debug line logs
        // the count that SqlResult reports.
        SqlResult sr = DbUtil.sqlAction(sqlRedeemRefund.toString(), params, ctx.getConnection());
        logger.debug(new StringBuilder("redeem refund ins dtl count:").append(sr.getRecordCount()).toString());
    }// insertTxnDtl

}// end class
