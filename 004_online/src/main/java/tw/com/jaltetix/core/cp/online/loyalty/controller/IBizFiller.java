/*
 * Declares doBiz over an LMSContext; ChipBalTransferFiller implements it by storing
 * balance-transfer rows in the context.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;

public interface IBizFiller {
    void doBiz(LMSContext ctx) throws SQLException, TxException;
}
