/*
 * For a refund, copies the original sale's TB_ONL_TXN_DTL rows into new rows under this refund's
 * invoice number, with the last P_CODE character set to 6. Two INSERT ... SELECT statements share
 * one parameter list: reward rows with txn code 8807 are copied as 8806, and redeem rows with 8207
 * are copied as 8206. Afterwards insertRVTxnDtl, inherited from TxLoggerSaleVoid, is called for
 * the trace.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * <pre>
 *  當刷退時, 於 TB_ONL_TXN_DTL 要將原 p_code 末碼改為 6
 * </pre>
 */
public class TxLoggerSaleRefund extends TxLoggerSaleVoid {
	private static final Logger logger = Logger.getLogger(TxLoggerSaleRefund.class);
	
    
    public TxLoggerSaleRefund() {
    	super();
    }
    
    
    /**
     * 將原消費的 tb_onl_txn_dtl 資料複製一份新增, 其中 p_code 末碼
     * 修改為 6, txn_code 固定為 8806/8206, 並寫入本次刷退的 LMS_INVOICE_NO
     * @param ctx
     * @param cardNo 卡號
     * @param expiryDate 有效日期
     * @param origInvoiceRefNo 原交易的 LMS_INVOICE_NO
     */
    @Override
    public void insertTxnDtl(LMSContext ctx, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException {
        SqlResult sr = null;
        BerTLV tlv = ctx.getLMSMsg();
        
        // The refund's own invoice number is read as a hex string from tag 0xFF2F of the LMS
        // message; it becomes LMS_INVOICE_NO on every copied row.
        String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
        String hostDate = ctx.getHostDate();
        // hostDate must have at least 8 characters in a yyyyMMdd-style layout; month is taken from
        // characters 5–6 and day from 7–8. A null date gives empty partition values, and a shorter
        // string throws StringIndexOutOfBoundsException.
        String parMon = hostDate != null ? hostDate.substring(4, 6)
                : "";
        String parDay = hostDate != null ? hostDate.substring(6, 8)
                : "";
        
        // Order must match the placeholders: the first three fill the SELECT list (invoice, month,
        // day) and the last three fill the WHERE clause (card, expiry, original invoice). The same
        // list serves both statements.
        Vector<String> params = new Vector<String>();
        params.add(lmsInvoiceNo);
        params.add(parMon);
        params.add(parDay);
        params.add(cardNo);
        params.add(expiryDate);
        params.add(origInvoiceRefNo);
        
        StringBuffer sqlHostAward = new StringBuffer();
        sqlHostAward.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");
        sqlHostAward.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID,BONUS_SDATE, ");
        sqlHostAward.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,PAR_MON,PAR_DAY,REGION_ID) ");
        sqlHostAward.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, ");
        sqlHostAward.append("'").append(8806).append("', CARD_NO, EXPIRY_DATE, ?, ");
        // Keeps the first three characters of P_CODE and appends 6; for example, "1230" becomes
        // "1236".
        sqlHostAward.append("substr(P_CODE,1,3)||'").append('6').append("', BONUS_ID, ");
        sqlHostAward.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT  ,?,?,REGION_ID FROM TB_ONL_TXN_DTL ");
        // Only original reward rows (txn code 8807) for this card, expiry and original invoice are
        // copied.
        sqlHostAward.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='").append(8807).append("' ");
        // The record count is the number of rows copied; zero simply means the original sale had
        // no reward details.
        sr = DbUtil.sqlAction(sqlHostAward.toString(), params, ctx.getConnection());
        logger.debug("refund reward ins dtl count:"+sr.getRecordCount()); 
        
        
        StringBuffer sqlHostRedeem = new StringBuffer();
        sqlHostRedeem.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");
        sqlHostRedeem.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID,BONUS_SDATE, ");
        sqlHostRedeem.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,PAR_MON,PAR_DAY,REGION_ID) ");
        sqlHostRedeem.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, ");
        sqlHostRedeem.append("'").append(8206).append("', CARD_NO, EXPIRY_DATE, ?, ");
        sqlHostRedeem.append("substr(P_CODE,1,3)||'").append('6').append("', BONUS_ID, ");
        sqlHostRedeem.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT  ,?,?,REGION_ID FROM TB_ONL_TXN_DTL ");
        // The redeem copy matches original txn code 8207 and writes 8206, otherwise mirroring the
        // reward statement.
        sqlHostRedeem.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='").append(8207).append("' ");
        sr = DbUtil.sqlAction(sqlHostRedeem.toString(), params, ctx.getConnection());
        // After both copies, the trace call is passed this refund's invoice number rather than the
        // original one.
        logger.debug("refund redeem ins dtl count:"+sr.getRecordCount()); 
        
        // for txn trace
        insertRVTxnDtl(ctx, cardNo, expiryDate, lmsInvoiceNo);
    }
}
