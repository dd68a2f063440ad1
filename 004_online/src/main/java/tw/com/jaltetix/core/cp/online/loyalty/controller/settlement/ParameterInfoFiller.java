/*
 * Looks up the highest parameter version recorded in TB_TERM_PAR_VER for the context's merchant
 * and terminal and, when one exists, stores it in the context as a new ParametersInfo. doAction
 * only logs and delegates to doBiz, so both entry points behave the same.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * Loads the latest terminal parameter version into the context.
 */
public class ParameterInfoFiller implements IBizFiller, IBizAction {
    private static final Logger logger = Logger
            .getLogger(ParameterInfoFiller.class);
    
    /**
     * Returns true for every context.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx)
            throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }

    @Override
    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        String sqlGetTermParVer = "Select MAX(VERNO) from TB_TERM_PAR_VER where MERCH_ID = ? "
                + "and TERM_ID = ? ";
        Vector<String> params = new Vector<String>();
        params.add(ctx.getLmsMerchantId());
        params.add(ctx.getLmsTerminalId());

        String verNo = DbUtil.getString(sqlGetTermParVer, params,
                ctx.getConnection());
        // MAX over no rows yields null, so a terminal with no version leaves the context's
        // parameters info as it was instead of clearing it.
        if (verNo != null && verNo.length() > 0) {
            ParametersInfo pInfo = new ParametersInfo();
            pInfo.setParamVer(verNo);

            ctx.setParametersInfo(pInfo);
        }
    }
}
