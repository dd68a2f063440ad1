/*
 * Dispatches amount calculation by processing code: doAction reads tag FF21 as a hex string and
 * runs the IBizAction registered under that exact string in actionMap, which is supplied through
 * setActionMap. doActionTest always passes, so the dispatcher itself runs on every sale.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * 依交易處理碼(FF21)分派計算金額
 *
 */
public class SaleActionCalcAmt implements IBizAction  {
    private Map actionMap = new HashMap();

    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }



    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        String pCode = tlv.getHexStr(0xFF21);

        IBizAction action = (IBizAction) actionMap.get(pCode);
        // A code with no entry does nothing, leaving the context amounts untouched.
        if (action != null) {
            action.doAction(ctrl, ctx);
        }
    }



    public Map getActionMap() {
        return actionMap;
    }



    public void setActionMap(Map actionMap) {
        this.actionMap = actionMap;
    }
}
