/*
 * Declares fillHostBal over an LMSContext; it returns nothing and may throw SQLException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public interface IHostBalanceFiller {
    void fillHostBal(LMSContext ctx) throws SQLException;
}
