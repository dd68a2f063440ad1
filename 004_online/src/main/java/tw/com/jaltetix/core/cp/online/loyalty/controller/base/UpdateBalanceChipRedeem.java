/*
 * Records the redemptions of a chip transaction by adding the redeemed points and coupon
 * quantities to DB_BONUS_QTY on existing TB_CARD_BAL rows. It acts only when the chip mode is "C",
 * and runs the points pass before the coupon pass. Unlike the award path it never inserts. A
 * missing row sets the result code to "1000" and throws TxException, which stops any remaining
 * updates.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBalanceUpdate;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class UpdateBalanceChipRedeem implements
										IBalanceUpdate, IBizAction {
private static final Logger logger =  Logger.getLogger(UpdateBalanceChipRedeem.class);
	/**
	 * Accepts every context without checking it.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException,TxException {

		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException,TxException {
		String chipMode = ctx.getChipMode();
		if ( chipMode != null && chipMode.equals("C")) {
			updateChipBonusBalanceRedeemPoint(ctx);
			updateChipBonusBalanceRedeemCouponDirectly(ctx);
		}
	}

	/**
	 * Uses the same slot rule as the award path: a slot is used only when its bonus id is
	 * non-empty and its redeemed point is positive. Rows are matched on card, expiry and bonus id,
	 * with no dates involved.
	 */
	protected void updateChipBonusBalanceRedeemPoint(LMSContext ctx)
	throws SQLException,TxException {
		if ( ctx.getChipMode() == null )
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String[] chipBonusId = ctx.getChipBonusId();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		
		if ( chipCounterRedeem == null || chipCounterRedeem.isEmpty() )
			return;
			
			
		String sql = "update TB_CARD_BAL set " +
					 "DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and " +
					 "EXPIRY_DATE=? and BONUS_ID=? ";
		
		// One parameter vector serves every slot and is cleared before each one is filled.
		Vector<String> params = new Vector<String>();
		SqlResult sr= null;
		DBService dbService = DBService.getDBService();
	
		double redeemPoint = 0d;		
		for ( int i = 0; i<LMSContext.getMaxPoint(); i++) {
			//get current bonus_id's point;
			redeemPoint = chipCounterRedeem.getPoint(i);
		
			if ( chipBonusId[i] != null && chipBonusId[i].length() > 0 &&
					redeemPoint > 0 ) {
				params.clear();
				// new BigDecimal(double).toString() writes the exact binary value of the double.
				// 30.0 becomes "30", while 0.1 becomes a long string of digits rather than "0.1".
				params.add(new BigDecimal(redeemPoint).toString());
				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				// Points go through DBService.getDBService().sqlAction, whereas the coupon pass
				// uses DbUtil.sqlAction.
				sr =  dbService.sqlAction(sql,params,ctx.getConnection());
				if (  sr.getRecordCount() == 0 ) {
					ctx.setRcode("1000");
					throw new TxException("cannot find TB_CARD_BAL to update.");
				}
			}
			
		}
		
	}

	/**
	 * Coupons are matched on id, start date and end date. A null or empty list does nothing, and
	 * entries that are null or have an empty id are skipped.
	 */
	protected void updateChipBonusBalanceRedeemCouponDirectly(LMSContext ctx) throws SQLException, TxException {
		if ( ctx.getChipMode() == null )
			return;
			
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		String sql = "update TB_CARD_BAL set " +
				 	 "DB_BONUS_QTY = DB_BONUS_QTY+? " +
				 	 "where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and " +
				 	 "BONUS_SDATE=? and BONUS_EDATE=?";
				 	 
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		RedeemCoupon rc = null;
		SqlResult sr = null;
		Vector<String> params = new Vector<String>();
		
		if ( chipCouponRedeem != null && !chipCouponRedeem.isEmpty() )  {
			for ( int i =0; i<chipCouponRedeem.size(); i++ ) {
				rc = chipCouponRedeem.get(i);
				if ( rc != null && rc.getId().length() > 0 ) {
					params.clear();
					params.add(Double.toString(rc.getQty()));
					params.add(cardNo);
					params.add(expiryDate);
					params.add(rc.getId());
					params.add(rc.getStartDate());
					params.add(rc.getEndDate());
					sr =  DbUtil.sqlAction(sql,params,ctx.getConnection());
					// Updates from earlier entries have already been sent on the same connection
					// when this exception is thrown.
					if (  sr.getRecordCount() == 0 ) {
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					}					
				}
			}
		}
		
		
	}
}
