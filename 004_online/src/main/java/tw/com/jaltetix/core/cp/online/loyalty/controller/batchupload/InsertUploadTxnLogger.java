/*
 * Logs an uploaded batch transaction. When a controller is given, its transaction logger fills the
 * upload transaction record and then its detail. After that, the host-based detail lines for this
 * card and invoice are copied from TB_ONL_TXN_DTL into TB_UPLOAD_TXN_DTL. A duplicate-key failure
 * on that copy is tolerated and sets the response code to "0000", while any other SQL error
 * propagates. doActionTest always returns true.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.batchupload;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.TxLoggerBatchUpload;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class InsertUploadTxnLogger implements IBizAction {
	private static final Logger logger = Logger.getLogger(InsertUploadTxnLogger.class);
	public InsertUploadTxnLogger() {
	}	
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		// With a null controller nothing is written at all, including the detail copy.
		if (ctrl != null){
			// The cast requires the controller's logger to be a TxLoggerBatchUpload; any other
			// type throws ClassCastException.
			TxLoggerBatchUpload txLogger = (TxLoggerBatchUpload)ctrl.getTxLogger();
			txLogger.fillUploadTxnDb(ctx);                                                      
			// The upload transaction record is filled before its details, and the detail copy runs
			// last.
			txLogger.fillUploadTxnDtl(ctx);         
                                                                                                   
			// 新增備份hostupload txnDtl DB                                               
			insertHostUploadTxnDtlDb(ctx);                                                                       
		}
	}
	
	protected void insertHostUploadTxnDtlDb(LMSContext ctx) throws SQLException{                    
		StringBuffer sql = new StringBuffer();                                                      
        // INSERT ... SELECT copies the rows inside the database. Both column lists name the same
        // sixteen columns in the same order, so any column change must be made at the same
        // position in both lists.
        sql.append("INSERT INTO TB_UPLOAD_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,"         
                +"TXN_CODE, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID, ");             
        sql.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT, PAR_MON, PAR_DAY, ");         
        sql.append("REGION_ID ) ");                                                          
        sql.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, TXN_CODE, ");                      
        sql.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID, ");                     
        sql.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,PAR_MON, PAR_DAY, ");     
        sql.append("REGION_ID ");                                                          
        sql.append("FROM TB_ONL_TXN_DTL ");                                                         
        sql.append("Where CARD_NO=? and EXPIRY_DATE=? ");                                           
        // Only rows with BONUS_BASE 'H' for this card, expiry and invoice are copied. When nothing
        // matches, the statement inserts nothing and raises no error.
        sql.append("and LMS_INVOICE_NO=? and BONUS_BASE='H' ");                                     
                                                                                                    
        // The parameters follow the placeholder order: card number, expiry date, invoice number.
        Vector<String> params = new Vector<String>();                                               
        params.add(ctx.getCardInfo().getCardNo());                                                  
        params.add(ctx.getCardInfo().getExpiryDate());                                              
        params.add(ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber));                                               
                                                                                                    
        try {                                                                              
			DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());                          
		} catch (SQLException sqle) {                                                               
			// Only SQLState "23000" combined with vendor error code 1 counts as a duplicate. Any
			// other integrity or SQL error is rethrown unchanged.
			if ( "23000".equals(sqle.getSQLState()) && sqle.getErrorCode() == 1) {
				logger.debug("don't care duplicate");
				ctx.setRcode("0000"); // ignore duplicate and continue
			} else {
				throw sqle;
			}
		}                                                                                           
    }                      
	
}
