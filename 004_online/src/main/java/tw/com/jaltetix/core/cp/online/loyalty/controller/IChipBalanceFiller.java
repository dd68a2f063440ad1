/*
 * Declares fillChipBal, which takes an LMSContext, returns nothing and throws no checked
 * exception.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public interface IChipBalanceFiller {
    void fillChipBal(LMSContext ctx);
}
