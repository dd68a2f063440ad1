/*
 * Reads the host coupon transaction area from the incoming LMS message, parses it as TagFF3D and
 * stores it on the context as the EDC host coupon redeem. The area is accepted only in host mode;
 * otherwise the transaction is rejected. doAction delegates to doBiz, and doActionTest always
 * allows the action.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF3D;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class HostCouponRedeemFiller implements IBizFiller, IBizAction {

    private final static Logger logger = Logger.getLogger(HostCouponRedeemFiller.class);

    public void doBiz(LMSContext ctx) throws SQLException, TxException {

        TagFF3D hostCouponRedeemTmp = null;

        BerTLV tlv = ctx.getLMSMsg();
        String hostMode = ctx.getHostMode();
        // tag FF3D
        String hostCouponRedeemStr = tlv.getHexStr(LMSTag.HostCouponTransactionArea);
        // A host coupon area without a host mode sets rcode "1203" and aborts through TxException
        // before anything is parsed.
        if (hostMode == null && hostCouponRedeemStr != null) {
            ctx.setRcode("1203");
            throw new TxException("host coupon is not null but it's not host mode.");
        }

        // When the tag is absent, nothing is stored on ctx.
        if (hostCouponRedeemStr != null) {
            hostCouponRedeemTmp = new TagFF3D(hostCouponRedeemStr);
            ctx.setEdcHostCouponRedeem(hostCouponRedeemTmp);
        }
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

}
