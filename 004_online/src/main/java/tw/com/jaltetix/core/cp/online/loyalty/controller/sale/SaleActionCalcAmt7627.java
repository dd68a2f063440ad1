/*
 * Computes amounts without any point redemption. The redeem amount is set to zero, and the FF2B
 * amount, which defaults to "0" when the tag is missing, is parsed by AmountUtil.amtValue and
 * stored unchanged as both the LMS amount and the authorized amount.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class SaleActionCalcAmt7627 extends AbstractSaleActionCalcAmt {

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        
        double redeemAmt = 0;
        ctx.setRedeemAmt(redeemAmt);
        
        String amt = tlv.getHexStr(0xFF2B);
        amt = amt != null ? amt : "0";
        double lmsAmt = AmountUtil.amtValue(amt);
        ctx.setLmsAmt(lmsAmt);

        ctx.setAuthAmt(lmsAmt);
    }
}
