/*
 * Handles the branch where no original transaction was found: its test is the exact opposite of
 * the found-case steps. Its action runs two fillers in order, chip counters first and then chip
 * coupons, both reading and writing the shared LMSContext.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.ChipCounterRedeemFiller;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.ChipCouponRedeemFiller;
import tw.com.jaltetix.online.AbstractController;

/**
 * Process Step 之一.<br>
 *
 */
public class ProcessRedeemVoidNotFound implements IBizAction{
	private static final Logger logger = Logger.getLogger(ProcessRedeemVoidNotFound.class);

	/**
	 * Each instance creates its own default fillers. The setters below let a caller swap either
	 * one, and setting null makes doAction throw NullPointerException.
	 */
	private IBizFiller chipCounterRedeemFiller = new ChipCounterRedeemFiller();
	
	private IBizFiller chipCouponRedeemFiller  = new ChipCouponRedeemFiller();

	public boolean doActionTest(LMSContext ctx) throws SQLException ,TxException{
		if(ctx.getOrigTxnInfo() == null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException{
		logger.debug("doAction");
		
		// An exception thrown by the counter filler propagates at once, so the coupon filler does
		// not run for that context.
		chipCounterRedeemFiller.doBiz(ctx);

		chipCouponRedeemFiller.doBiz(ctx);

	}//end of doAction

	public IBizFiller getChipCounterRedeemFiller() {
		return chipCounterRedeemFiller;
	}
	public void setChipCounterRedeemFiller(IBizFiller chipCounterRedeemFiller) {
		this.chipCounterRedeemFiller = chipCounterRedeemFiller;
	}

	public IBizFiller getChipCouponRedeemFiller() {
		return chipCouponRedeemFiller;
	}
	public void setChipCouponRedeemFiller(IBizFiller chipCouponRedeemFiller) {
		this.chipCouponRedeemFiller = chipCouponRedeemFiller;
	}

}//end of ProcessRedeemVoidNotFound
