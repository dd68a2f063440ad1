/*
 * Determines the issuer number, preferring the message's IssuerNumber tag and falling back to the
 * card's member id. It then loads that issuer's member info onto the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbMemberInfo;

public class IssuerFiller implements IFiller {

    private final static Logger logger = Logger.getLogger(IssuerFiller.class);

    public void doFill(LMSContext ctx) throws SQLException {
        logger.debug("doFill(LMSContext ctx)");

        BerTLV tlv = ctx.getLMSMsg();
        // tag FF23
        String issNo = tlv.getHexStr(LMSTag.IssuerNumber);
        if (issNo == null && ctx.getCardInfo() != null) {
            // 從 CardInfo 取得發卡行
            issNo = ctx.getCardInfo().getMemId();
        }

        // When neither source gives a number, issuer info is left unset.
        if (issNo != null) {
            TbMemberInfo issuerInfo = LmsDbUtil.getIssuerInfo(issNo, ctx.getConnection());
            ctx.setIssuerInfo(issuerInfo);
            // The number is written back into the message, so later steps find the tag even when
            // it was taken from the card info.
            tlv.addHexStr(LMSTag.IssuerNumber, issNo);
        }
    }

}
