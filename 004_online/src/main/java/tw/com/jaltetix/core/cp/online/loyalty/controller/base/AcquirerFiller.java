/*
 * Fills the context before later steps run: it supplies a currency code from the merchant's
 * country when the message lacks one, then looks up the acquirer member from the terminal and
 * merchant ids.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbCountry;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.service.db.info.TbMemberInfo;

public class AcquirerFiller implements IFiller {


    public void doFill(LMSContext ctx) throws SQLException, TxException {


        String termId = ctx.getLmsTerminalId();
        String merchId = ctx.getLmsMerchantId();
        
        // transaction currency code; filled from the merchant's country when absent
        String currCode = ctx.getLMSMsg().getHexStr(LMSTag.CurrencyCode);
        if (currCode == null || currCode.length() <= 0) {
            String countryCode = ctx.getMerchInfo().getCountryCode();
            String currency = CacheTbCountry.getInstance().getValue(countryCode);
            // The cached currency value is stored with a leading "0", so a three-digit value
            // becomes four digits.
            ctx.getLMSMsg().addHexStr(LMSTag.CurrencyCode, "0" + currency);
        }
        // With no terminal id the acquirer info is not set here, and AcqDefValidator skips its
        // check if the context holds none.
        if (termId != null) {
            TbMemberInfo acquireInfo = LmsDbUtil.getAcquireInfo(termId, merchId, ctx
                    .getConnection());

            ctx.setAcquireInfo(acquireInfo);
        }

    }

}
