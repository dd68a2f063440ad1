/*
 * Repairs bonus balance detail rows when a sale is reversed. doActionTest lets doAction run only
 * when the original transaction is known and its status is not "9". doAction then issues one
 * UPDATE on TB_BAL_UPDATE_DTL, limited to the card number, the card expiry date and the invoice
 * reference carried in tag FF34. The count of updated rows is only logged, so a miss or a
 * multi-row match does not stop the transaction.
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

public class ReversalRVInsertPaperCouponRepair implements IBizAction {
    private static final Logger logger = Logger.getLogger(ReversalRVInsertPaperCouponRepair.class);
    
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        //原交易存在且狀態不為9時才執行
        if ( ctx.getOrigTxnInfo() != null && !ctx.getOrigTxnInfo().getStatus().equals("9")){
            return true;
        }
        return false;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();

        String origData = tlv.getHexStr(0xFF34);
        // TagFF34 parses the hex form of tag FF34; only its invoice reference is used, to find the
        // detail rows written under the original invoice.
        TagFF34 ff34 = new TagFF34(origData);            
        //將原交易狀態為8之紅利明細更新回0
        String sqlBalUpd = "Update TB_BAL_UPDATE_DTL Set status=? Where card_no=? and expiry_date=? and lms_invoice_no=? and substr(bonus_id,1,1)=? and status=? ";
        
        // Values bind by position in the order they are added: new status "0", card number, expiry
        // date, invoice reference, "8", then the letter picked from the processing code.
        Vector<String> params = new Vector<String>();
        params.add("0");
        params.add(cardNo);
        params.add(expiryDate);
        String invoiceRefNo = ff34.getInvoiceRefNo();
        params.add(invoiceRefNo);
        params.add("8");
        // The fourth character of the LMS processing code selects the bonus letter: '8' gives "C"
        // and '6' gives "R".
        char ch = ctx.getLmsPcode().charAt(3);
        if ( ch == '8' ){
            params.add("C");
        }else if ( ch == '6' ){
            params.add("R");
        }
        SqlResult sr = DbUtil.sqlAction(sqlBalUpd, params, ctx.getConnection());
        int cnt = sr.getRecordCount();
        // Exactly one row is expected; zero or several rows are logged as a warning without an
        // exception, so the reversal carries on either way.
        if (cnt != 1){
            logger.warn("reversal TB_BAL_UPDATE_DTL update count !=1 :"+cnt );
        }else{
            logger.debug("update count:"+cnt);
        }
    }
}
