/*
 * Pairs a boolean test on an LMSContext with an action that also receives the calling
 * AbstractController; both may throw SQLException or TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.online.AbstractController;

public interface IBizAction {
    boolean doActionTest(LMSContext ctx)
            throws SQLException, TxException;
    void doAction(AbstractController ctrl, LMSContext ctx) 
            throws SQLException, TxException;
}
