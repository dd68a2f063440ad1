/*
 * Never selected: doActionTest returns false for every context. doAction has an empty body, so
 * even a direct call changes neither the context nor the database.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

public class RefundVoidReversalChipBal implements IBizAction {

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return false;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
    }

}
