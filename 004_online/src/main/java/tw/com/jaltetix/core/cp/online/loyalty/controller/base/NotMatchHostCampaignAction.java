/*
 * Rejects a host-only transaction with rcode 1142 when the host campaign award is missing or has
 * no award content.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * Host活動未match
 */
public class NotMatchHostCampaignAction implements IBizAction {

    /**
     * A transaction that has both modes set does not reach this check.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // host mode is not null, chip mode is null
        return ctx.getHostMode() != null && ctx.getChipMode() == null;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        // award is not null
        if(ctx.getHostCampaignAward() != null && ctx.getHostCampaignAward().getAwardContentCnt() > 0)	
            return;
        
        
        // throw exception
        ctx.setRcode("1142");
        // The rcode is set first so that it stays on the context after the exception leaves this
        // action.
        throw new TxException("host campaign not match any award.");
    }

}
