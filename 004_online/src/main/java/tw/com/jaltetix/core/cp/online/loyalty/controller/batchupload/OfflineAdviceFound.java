/*
 * Updates an original online transaction once an offline advice for it arrives. doActionTest
 * requires ctx.getOrigTxnInfo() to be non-null. doAction then rewrites that record's flag, upload
 * date and time, processing code and amounts, and saves it through TbOnlTxnMgr.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.batchupload;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;

public class OfflineAdviceFound implements IBizAction {

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
	  
		String lmsAmtStr = tlv.getHexStr(0xFF2B);
		// The amount string is divided by 100, so "12345" becomes 123.45. A null or empty string
		// gives 0, and non-numeric text makes parseDouble throw NumberFormatException.
		double lmsAmt = ( lmsAmtStr != null && lmsAmtStr.length() > 0 )? (Double.parseDouble(lmsAmtStr)/100) : 0 ;
		
		TbOnlTxnInfo orgInfo = ctx.getOrigTxnInfo();
		TbOnlTxnMgr mgr = new TbOnlTxnMgr( ctx.getConnection());		
    
		orgInfo.setOnlineFlag("F");
		orgInfo.setOfflineUploadDate(ctx.getHostDate());
		orgInfo.setOfflineUploadTime(ctx.getHostTime());
		// The processing code is taken from ISO field 3 of the current message, and the credit
		// authorization amount is cleared.
		orgInfo.setProcCode(ctx.getIsoMsg().getString(3));
		orgInfo.setCreditAuthAmt(0);
            
		// The transaction amount and the redeem amount both receive the same converted value.
		orgInfo.setTxnAmt(lmsAmt);
		orgInfo.setTxnRedeemAmt(lmsAmt);
		
		mgr.update( orgInfo);
	}
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // 原交易需找得到
        if ( ctx.getOrigTxnInfo() != null ){
            return true; 
        }else{
            return false;
        }
	}


}
