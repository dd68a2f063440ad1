/*
 * Voids a chip redemption. It reads the same redeemed points area and redeem coupon list as the
 * redeem path, but adds the amounts to CR_BONUS_QTY instead of DB_BONUS_QTY. The void is thus
 * recorded as a matching credit, and the earlier debit is left as it was. It acts only for chip
 * mode "C", and a missing row sets the result code to "1000" and throws TxException. Both update
 * methods are static and take only the context, so they can be called without an instance.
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

public class UpdateBalanceChipRedeemVoid implements
									IBalanceUpdate, IBizAction {
	private static final Logger logger =  Logger.getLogger(UpdateBalanceChipRedeemVoid.class);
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
			updateChipBonusBalanceRedeemVoidPoint(ctx);
			updateChipBonusBalanceRedeemCouponVoidDirectly(ctx);
		}
	}

	/**
	 * A slot is used only when its bonus id is non-empty and its point is positive, and the loop
	 * runs up to getMaxPoint(). Take a redemption of 40 points that earlier added 40 to
	 * DB_BONUS_QTY. Voiding it adds 40 to CR_BONUS_QTY, so the two columns together cancel out.
	 */
	public static void updateChipBonusBalanceRedeemVoidPoint(LMSContext ctx)
			throws SQLException,TxException {
			
		if ( ctx.getChipMode() == null )
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		String[] chipBonusId = ctx.getChipBonusId();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		if ( chipCounterRedeem == null || chipCounterRedeem.isEmpty() )
			return;
			
		String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? " +
						"where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? ";

		// The vector is reused across slots and cleared before each one.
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
				// The exact-decimal conversion turns 40.0 into "40". Coupon quantities below use
				// Double.toString instead, so 2.0 is sent as "2.0".
				params.add(new BigDecimal(redeemPoint).toString());
				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				sr =  dbService.sqlAction(sql,params,ctx.getConnection());
				if (  sr.getRecordCount() == 0 ) {
					ctx.setRcode("1000");
					throw new TxException("cannot find TB_CARD_BAL to update.");
				}
			}
			
		}
		
	}

	/**
	 * Coupons are matched on id, start date and end date, and each match has its quantity credited
	 * back. A null or empty list does nothing, and entries that are null or have an empty id are
	 * skipped.
	 */
	public static void updateChipBonusBalanceRedeemCouponVoidDirectly(LMSContext ctx) 
		throws SQLException, TxException {
			
		
		if ( ctx.getChipMode() == null )
			return;
			
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		String sql = "update TB_CARD_BAL set " +
				 	 "CR_BONUS_QTY = CR_BONUS_QTY+? " +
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
					// Zero updated rows means no balance row carries this coupon's id and period
					// for the card. The result code is set before throwing, and earlier entries
					// have already been updated on the connection.
					if (  sr.getRecordCount() == 0 ) {
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					}					
				}
			}
		}
		
		
	}
}
