/*
 * Fails a refund when the context holds no original transaction. The test matches only a null
 * original transaction, and doAction sets the configured rcode and throws TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * 退貨原交易查無資料
 */
public class ProcessRefundNotFound implements IBizAction {
    private final static Logger logger = Logger.getLogger(ProcessRefundNotFound.class);
    /**
     * Defaults to 1341 and can be replaced through the setter. doAction reads it through getRcode,
     * so a subclass that overrides the getter also changes the code that is set.
     */
    private String rcode = "1341";

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // orig txn is null
        return ctx.getOrigTxnInfo() == null;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        ctx.setRcode(getRcode());
        throw new TxException("cannot find origional record.");
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

}
