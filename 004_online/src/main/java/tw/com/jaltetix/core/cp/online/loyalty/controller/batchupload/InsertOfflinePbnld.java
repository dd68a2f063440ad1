/*
 * Processes an offline (non-real-time) award transaction during batch upload. doActionTest admits
 * the message only when its transaction type is offline. doAction then checks the processing code,
 * and when its fourth character is '8' it sets the matching TB_UPLOAD_TXN row to status "C". After
 * that it runs the counter filler, then the coupon filler, and finally inserts the offline award
 * record. Both fillers are fields that the setters can replace.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.batchupload;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.OfflineAwardCounterFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.OfflineAwardCouponFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class InsertOfflinePbnld implements IBizAction {
	private static final Logger logger = Logger.getLogger(InsertOfflinePbnld.class);
	/**
	 * Runs before fillerCoupon in doAction; setFillerCounter can swap in another instance.
	 */
	private OfflineAwardCounterFiller fillerCounter = new OfflineAwardCounterFiller();
	private OfflineAwardCouponFiller fillerCoupon = new OfflineAwardCouponFiller();
	
	public InsertOfflinePbnld() {
	}	
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		String onlineFlag = ctx.getLMSMsg().getStr(LMSTag.TransactionType);
		if ( LmsUtil.isOfflineTxn(onlineFlag) ){
			return true; // 只有不是即時的交易才會進來
		}else{
			return false;
		}
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
    
        // Only index 3 of the hex processing code is examined, so for "0018" the character there
        // is '8' and the earlier upload is marked.
        String pCode = ctx.getLMSMsg().getHexStr(LMSTag.LMSProcessingCode);
        if ( pCode.charAt(3) == '8' ){
        	// 處理碼第4碼為8時，需要將原交易狀態改為C
        	String origLmsInvoiceNo = ctx.getLMSMsg().getHexStr(65389);
        	// The card number and expiry come from the context, while the original invoice number
        	// is read from the fixed message tag above.
        	updateUploadTxnStatus(ctx, "C", ctx.getLMSCardNbr(), ctx.getLMSCardExpirationDate(), origLmsInvoiceNo);
        }

        // The counter filler, the coupon filler and the insert always run in this order on the
        // same context, whether or not the status update ran. The insert is passed false as its
        // second argument.
        fillerCounter.doBiz(ctx);		
        fillerCoupon.doBiz(ctx);				
        LmsDbUtil.insertOfflineAwardPbnld(ctx, false);
	}
	
	/**
	 * The four placeholders are bound in the order status, card number, expiry date and invoice
	 * number.
	 */
	final String sqlUpdateUploadTxnStatus = "UPDATE TB_UPLOAD_TXN SET status=? WHERE card_no=? and expiry_date=? and lms_invoice_no=?";
	/**
	 * Returns the SqlResult record count, which doAction ignores.
	 */
	protected int updateUploadTxnStatus(LMSContext ctx, String status, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException{
		Vector<String> params = new Vector<String>();
		params.add(status);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(origInvoiceRefNo);
		SqlResult sr = DbUtil.sqlAction(sqlUpdateUploadTxnStatus, params, ctx.getConnection());
		return sr.getRecordCount();
	}
	public OfflineAwardCounterFiller getFillerCounter() {
		return fillerCounter;
	}
	public void setFillerCounter(OfflineAwardCounterFiller fillerCounter) {
		this.fillerCounter = fillerCounter;
	}
	public OfflineAwardCouponFiller getFillerCoupon() {
		return fillerCoupon;
	}
	public void setFillerCoupon(OfflineAwardCouponFiller fillerCoupon) {
		this.fillerCoupon = fillerCoupon;
	}
	
	
	
}
