/*
 * Declares a doBiz step over an LMSContext that returns nothing and may throw SQLException or
 * TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;

public interface IBalanceUpdate {
    void doBiz(LMSContext ctx)
            throws SQLException, TxException;
}
