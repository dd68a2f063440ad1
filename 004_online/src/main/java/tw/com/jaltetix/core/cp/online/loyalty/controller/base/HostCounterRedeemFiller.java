/*
 * Reads the host points transaction area from the incoming LMS message and stores it on the
 * context as the EDC host counter redeem. The message may carry that area only in host mode;
 * otherwise the transaction is rejected. doAction simply delegates to doBiz, and doActionTest
 * always allows the action.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

public class HostCounterRedeemFiller implements IBizFiller, IBizAction {

    private final static Logger logger = Logger.getLogger(HostCounterRedeemFiller.class);

    public void doBiz(LMSContext ctx) throws SQLException, TxException {

        Points hostCounterRedeemTmp = null;

        BerTLV tlv = ctx.getLMSMsg();
        String hostMode = ctx.getHostMode();
        // tag FF3C
        String hostCounterRedeemStr = tlv.getHexStr(LMSTag.HostPointsTransactionArea);
        // Host points without a host mode set rcode "1203" on ctx and abort the transaction
        // through TxException.
        if (hostMode == null && hostCounterRedeemStr != null) {
            ctx.setRcode("1203");
            throw new TxException("host point is not null but it's not host mode.");
        }

        // When the tag is absent, nothing is stored and any earlier value on ctx remains.
        if (hostCounterRedeemStr != null) {
            hostCounterRedeemTmp = new Points(hostCounterRedeemStr);
            ctx.setEdcHostCounterRedeem(hostCounterRedeemTmp);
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
