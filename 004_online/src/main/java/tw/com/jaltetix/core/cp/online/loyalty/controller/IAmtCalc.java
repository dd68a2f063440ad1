/*
 * Declares one step, doBiz, that acts on an LMSContext and returns nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public interface IAmtCalc {
    void doBiz(LMSContext ctx);
}
