/*
 * Declares fillChipCouponRedeem over an LMSContext; it returns nothing and may throw the checked
 * TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;

public interface IChipCouponRedeemFiller {
    void fillChipCouponRedeem(LMSContext ctx) throws TxException;
}
