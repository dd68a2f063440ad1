/*
 * Writes the context's second settle flag onto the terminal batch row in TB_TERM_BATCH, identified
 * by merchant, terminal, batch number and settle date and time, all taken from the context. The
 * update only touches a row whose TERM_SETTLE_FLAG2 is still null, so the first value written
 * stays and later runs change nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class UpdateSettlement96Status implements IBizAction {
    private static final Logger logger = Logger.getLogger(UpdateSettlement96Status.class);
    private String noSettlementPcode = "";
    
    /**
     * Returns true for every context.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        
        Vector<String> params = new Vector<String>();
        
        String merchId = ctx.getLmsMerchantId();
        String termId = ctx.getLmsTerminalId();
        
        // The null guard means a row whose flag is already set is left unchanged.
        String sqlTermBatch = "update TB_TERM_BATCH set "
                            + "TERM_SETTLE_FLAG2=? "
                            + "where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
                            + "and term_settle_date=? and term_settle_time=? "
                            + "and TERM_SETTLE_FLAG2 is null";
        
        params.clear();
        // Parameter order follows the placeholders: the flag value first, then the five key
        // columns; the batch number comes from the batch info, not the message.
        params.add(ctx.getTermBatchInfo().getTermSettleFlag2());
        params.add(merchId);
        params.add(termId);
        params.add(ctx.getTermBatchInfo().getBatchNo());
        params.add(ctx.getTermBatchInfo().getTermSettleDate());
        params.add(ctx.getTermBatchInfo().getTermSettleTime());
        DbUtil.sqlAction(sqlTermBatch, params, ctx.getConnection());        
    }
    
    public String getNoSettlementPcode() {
        return noSettlementPcode;
    }

    public void setNoSettlementPcode(String noSettlementPcode) {
        this.noSettlementPcode = noSettlementPcode;
    }
}
