/*
 * Declares insertRedeemPbnld, which takes an LMSContext together with a campaign RedeemOutput,
 * returns nothing and may throw SQLException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public interface IRedeemPbnldInsert {
    public void insertRedeemPbnld(LMSContext ctx, RedeemOutput rOutput)
            throws SQLException;
}
