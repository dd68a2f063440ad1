/*
 * Declares doFill, which works on an LMSContext in place and may throw SQLException or
 * TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;

public interface IFiller {
    void doFill(LMSContext ctx) throws SQLException, TxException;
}
