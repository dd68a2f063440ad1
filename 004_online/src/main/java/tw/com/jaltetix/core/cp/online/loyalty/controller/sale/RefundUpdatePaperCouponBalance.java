/*
 * After a refund, adds back to each of the card's TB_CARD_BAL rows the quantity in TB_ONL_TXN_DTL
 * for the original invoice. The detail must have txn code 8807, a bonus whose TB_BONUS type is
 * 'P', and a balance type equal to the host mode. It runs only for host modes C, A or U; a null or
 * other mode leaves balances untouched.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * 紙本公式立即贈送_Refund
 */
public class RefundUpdatePaperCouponBalance  implements IBizAction {
	private static final Logger logger = Logger.getLogger(RefundUpdatePaperCouponBalance.class);
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	/**
	 * 作Refund後清算補正,更新紙本優惠贈點餘額
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();   		
		String origData = tlv.getHexStr(0xFF34);
		TagFF34 ff34 = new TagFF34(origData);		
		String origInvoiceRefNo = ff34.getInvoiceRefNo();		 
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		// 注意:以下Host_Mode要為C(Chip)或A(ATM)或U(Mobile)端才檢查
		StringBuffer sqlAward = new StringBuffer(); 
		/* 作Refund後清算補正,更新紙本優惠贈點餘額
		 */  
		sqlAward.append("Update TB_CARD_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ");
		// NVL(...,0) makes balance rows with no matching detail add zero instead of becoming null;
		// the correlated subquery must return at most one row per balance row.
		sqlAward.append("NVL((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
		sqlAward.append("Where B.card_no=A.card_no and B.expiry_date=A.expiry_date and B.bonus_id=A.bonus_id ");
		sqlAward.append("and B.bonus_sdate=A.bonus_sdate and B.bonus_edate=A.bonus_edate ");
		sqlAward.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='P') and B.balance_type=? ),0) ");
		// Every balance row of the card is updated, most of them by zero.
		sqlAward.append("where A.card_no=? and A.expiry_date=? ");		  

		String hostMode = ctx.getHostMode();    
		// hostMode 為空則不補正

		if (hostMode!=null && 
		   (hostMode.equals("C") || hostMode.equals("A") ||
		    hostMode.equals("U") )) {  
			Vector<String> params = null;
			
			// Order matches the placeholders: original invoice, txn code, balance type (the host
			// mode), card number, expiry date.
			params = new Vector<String>();	
			params.add(origInvoiceRefNo);    
			params.add(String.valueOf(8807));     	    			    			
			params.add(hostMode);   
			params.add(cardNo);   
			params.add(expiryDate);
			
			SqlResult sr = DbUtil.sqlAction(sqlAward.toString(), params, ctx.getConnection());
			// The null check only guards the debug log; the update has already run.
			if (sr!=null) {
				logger.debug("update count:"+sr.getRecordCount());
			}
		}		
	} 
}
