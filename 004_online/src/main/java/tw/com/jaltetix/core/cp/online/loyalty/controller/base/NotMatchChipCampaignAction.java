/*
 * Rejects a chip-only transaction with rcode 1141 when the chip campaign award is missing or has
 * no award content.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * IC卡活動未match
 */
public class NotMatchChipCampaignAction implements IBizAction {

    /**
     * A transaction that has both modes set does not reach this check.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // chip mode is not null, host mode is null
        return ctx.getChipMode() != null && ctx.getHostMode() == null;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        // award is not null
        if(ctx.getChipCampaignAward() != null && ctx.getChipCampaignAward().getAwardContentCnt() > 0)	
            return;
        
        
        // throw exception
        ctx.setRcode("1141");
        // The rcode is set before throwing, so the failure code is already on the context when the
        // exception propagates.
        throw new TxException("chip campaign not match any award.");
    }

}
