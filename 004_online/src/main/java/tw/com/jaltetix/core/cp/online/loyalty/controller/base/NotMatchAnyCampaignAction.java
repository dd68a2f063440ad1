/*
 * Rejects the transaction with rcode 1142 when neither the chip campaign award nor the host
 * campaign award has any award content. The check applies whenever at least one of the two modes
 * is set.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * 沒有符合的活動規則
 */
public class NotMatchAnyCampaignAction implements IBizAction {

    /**
     * Only the case where both modes are null skips this action.
     */
    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // mode is null
        return !(ctx.getHostMode() == null && ctx.getChipMode() == null);
    }

    /**
     * An award whose content count is zero is treated like a missing award.
     */
    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        // award is not null
        if((ctx.getChipCampaignAward() != null && ctx.getChipCampaignAward().getAwardContentCnt() > 0)
                || (ctx.getHostCampaignAward() != null && ctx.getHostCampaignAward().getAwardContentCnt() > 0))	
            return;
        
        
        // throw exception
        ctx.setRcode("1142");
        throw new TxException("host/chip campaign not match any award.");
    }

}
