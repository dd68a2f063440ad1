/*
 * Runs as a business action gated by the same campaign approval check used for point redemption,
 * and when approved its doAction only writes a debug log entry; the flag passed to the constructor
 * is kept in isAdd.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 *    更新商品庫存 (目前 doAction 僅記錄 log)
 * <b>Filename:</b> UpdateProductBalance.java<br>
 *
 */
public class UpdateProductBalance implements IBizAction {

    private static final Logger logger = Logger.getLogger(UpdateProductBalance.class);
    private boolean isAdd = true;


    /**
     *
     * @param add is Add point or not
     */
    public UpdateProductBalance(boolean add) {
        super();
        this.isAdd = add;
    }



    public boolean doActionTest(LMSContext ctx) throws SQLException,
        TxException {
        RedeemOutput redeemOutput = (RedeemOutput) ctx.getSrcMsgProperties().get("MatchBPCampaign");
        // False when no MatchBPCampaign entry exists or its approval is anything other than
        // exactly "Y".
        if (redeemOutput != null && "Y".equals(redeemOutput.getRedeemApproval()))
            return true;
        return false;
    }



    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
        TxException {
        logger.debug("doAction");
    }
}
