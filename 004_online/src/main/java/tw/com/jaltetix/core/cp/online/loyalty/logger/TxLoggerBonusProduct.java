/*
 * Records bonus-product transactions with the base logger's behavior unchanged and adds two
 * balance updates, each updating points first and then coupons through BalanceDbUtil. Chip
 * balances are updated only in chip mode "C", and host balances only in host mode "C", "A" or "U";
 * a null or other mode makes the call do nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;

public class TxLoggerBonusProduct extends BaseTxLogger {

	public TxLoggerBonusProduct() {
	}

	/**
	 * Each override only delegates to the base logger.
	 */
	@Override
	public void fillTxnDb(LMSContext ctx) throws SQLException,TxException {
		super.fillTxnDb(ctx);
		
	}

	@Override
	public void fillTxnDtlDb(LMSContext ctx) {
		super.fillTxnDtlDb(ctx);

	}

	@Override
	public void fillTxnTrace(LMSContext ctx) {
		super.fillTxnTrace(ctx);
	}

	public void updateChipBonusBalance(LMSContext ctx) throws SQLException,TxException {
		// Update Chip Bonus Balance
			String chipMode = ctx.getChipMode();
			String[] chipBonusId = ctx.getChipBonusId();
			if ((chipMode != null) && (chipMode.equals("C"))) {
				BalanceDbUtil.updateChipBonusBalanceRedeemPoint(ctx, chipBonusId);
				BalanceDbUtil.updateChipBonusBalanceRedeemCouponDirectly(ctx);
			}
	}

	public void updateHostBonusBalance(LMSContext ctx)throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		
		if ((hostMode != null) && ((hostMode.equals("C")) || (hostMode.equals("A")) || (hostMode.equals("U")))) {
			BalanceDbUtil.updateHostBonusBalanceRedeemPoint(ctx);
			BalanceDbUtil.updateHostBonusBalanceRedeemCouponDirectly(ctx);
		}
	}
}
