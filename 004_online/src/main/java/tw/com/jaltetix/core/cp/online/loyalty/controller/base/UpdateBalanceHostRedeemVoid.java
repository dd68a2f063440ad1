/*
 * Reverses the host-side balance effect of a redemption by adding the redeemed point and coupon
 * quantities back into CR_BONUS_QTY of a balance table. The host mode in the context picks the
 * table: TB_CARD_BAL keyed by card number and expiry date for C, TB_ACCT_BAL keyed by account id
 * and region id for A, and TB_CUST_BAL keyed by customer id and region id for U. doAction hands
 * off to doBiz, which restores points first and then coupons, all on the context's connection.
 * Each row update must match a row; otherwise the return code is set to 1000 and a TxException
 * stops the remaining updates.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBalanceUpdate;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class UpdateBalanceHostRedeemVoid implements IBalanceUpdate, IBizAction{//更新TB_CARD_BAL的BONUS id-qty 點數金額
	private static final Logger logger = Logger.getLogger(UpdateBalanceHostRedeemVoid.class);
	
	/**
	 * Parameters bind in this order: quantity to add, card number, expiry date, bonus id, bonus
	 * start date, bonus end date, and the card point method fills its vector to match.
	 */
	private static final String sqlUpdateHostBonusBalanceRedeemVoidPointC = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
	
	/**
	 * Always returns true; this action has no pre-check condition.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException,	TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
			// All the work is in doBiz; the controller argument is not used.
			doBiz(ctx);
	}

	
	@Override
	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		// Only C, A and U, matched case-sensitively here, lead to any update, so a null or other
		// mode leaves every balance untouched. This check also ensures the coupon dispatcher gets
		// a non-null mode, which it does not test itself.
		if (hostMode!=null && (hostMode.equals("C") || hostMode.equals("A")|| hostMode.equals("U")) ) {
			// Points are restored before coupons, so if a point update throws, no coupon row is
			// touched.
			updateHostBonusBalanceRedeemVoidPoint(ctx);
			updateHostBonusBalanceRedeemVoidCouponDirectly(ctx);
		}

	}
	
	/**
	 * Picks the point-restore variant by mode; a mode that matches none of the three does nothing.
	 */
	protected void updateHostBonusBalanceRedeemVoidPoint(LMSContext ctx) throws SQLException, TxException { //依C/A/U回存到Host 
		String hostMode = ctx.getHostMode();
		
		if (hostMode!=null) {
			if (hostMode.equalsIgnoreCase("C")) {
				updateHostBonusBalanceRedeemVoidPointC(ctx);
			} else if (hostMode.equalsIgnoreCase("A")) {
				updateHostBonusBalanceRedeemVoidPointA(ctx);
			}
			else if (hostMode.equalsIgnoreCase("U")) {
				updateHostBonusBalanceRedeemVoidPointU(ctx);
			}
		}
	}
	/**
	 * Needs a non-null host mode, as doBiz ensures; with null, equalsIgnoreCase would be called on
	 * null and throw NullPointerException.
	 */
	protected void updateHostBonusBalanceRedeemVoidCouponDirectly(LMSContext ctx) throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		
		if (hostMode.equalsIgnoreCase("C")) {
			updateHostBonusBalanceRedeemCouponVoidCdirectly(ctx);
		} else if (hostMode.equalsIgnoreCase("A")) {
			updateHostBonusBalanceRedeemCouponVoidAdirectly(ctx);
		} else if (hostMode.equalsIgnoreCase("U")) {
			updateHostBonusBalanceRedeemCouponVoidUdirectly(ctx);
		}
	}
	
	/**
	 * Slot i pairs hostCounterRedeem[i] with hostBonusId[i]. Each positive point entry in that
	 * slot's list becomes one update that adds the points back to the card's balance row for that
	 * bonus id and period.
	 */
	protected void updateHostBonusBalanceRedeemVoidPointC(LMSContext ctx) throws SQLException, TxException {
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();		
		if(hostCounterRedeem!= null && hostCounterRedeem.length>0){
			String cardNo 	= ctx.getCardInfo().getCardNo();
			String expiryDate 	= ctx.getCardInfo().getExpiryDate();
			String[] hostBonusId = ctx.getHostBonusId();
			
			DBService 			dbService = DBService.getDBService();
			SqlResult   		 sr = null;
			RedeemPoint 	   rp = null;
			
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			Vector<String>  params = new Vector<String>();
			// Both arrays are indexed up to LMSContext.getMaxPoint() rather than their own
			// lengths, so each must hold at least that many slots or an
			// ArrayIndexOutOfBoundsException follows.
			for (int i=0; i < LMSContext.getMaxPoint(); i++) {
			    // A slot with no list, or with a null or empty bonus id, is skipped rather than
			    // treated as an error.
			    if (hostCounterRedeem[i]!=null && hostBonusId[i]!=null && hostBonusId[i].length()>0 ) {//only update those has value
			    	for (int j=0; j<hostCounterRedeem[i].size(); j++) {
			    		rp = hostCounterRedeem[i].get(j);
				    	// Null entries and points of zero or less are skipped, so only an actual
				    	// redeemed amount is added back.
				    	if (rp!=null && rp.getPoint() > 0) {				    		
							// The one vector is reused for every statement, so it is cleared
							// before the six parameters go in placeholder order.
							params.clear();
							// Double.toString turns 150 points into "150.0", and that text is what
							// is bound for the quantity placeholder.
							params.add(Double.toString(rp.getPoint()));
							params.add(cardNo);
							params.add(expiryDate);
							params.add(hostBonusId[i]);
							// The start date is the START_DATE value from CacheTbSysConfig and is
							// the same for every entry, while the end date comes from each point
							// entry; the row must match both exactly.
							params.add(sdate);
							params.add(rp.getEdate());
							
							sr = dbService.sqlAction(sqlUpdateHostBonusBalanceRedeemVoidPointC, params, ctx.getConnection());
							// A null result or a zero record count means no balance row matched.
							// The code sets rcode 1000 and throws, which abandons the remaining
							// entries while earlier updates stay applied on the connection.
							if (sr==null || sr.getRecordCount()==0) { //got error
								ctx.setRcode("1000");
								throw new TxException("cannot find TB_CARD_BAL to update.");
							} else {
								logger.debug("update count:"+sr.getRecordCount());
							}
				    	}
			    	}
			    }
			}
		}	
	}
	/**
	 * Same walk as the card variant, but it matches TB_ACCT_BAL by the card's account id and
	 * region id.
	 */
	protected void updateHostBonusBalanceRedeemVoidPointA(LMSContext ctx) throws SQLException, TxException {
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();		
		if(hostCounterRedeem!= null && hostCounterRedeem.length>0){
			String[] hostBonusId = ctx.getHostBonusId();
			String sqlUpdateHostBonusBalanceRedeemVoidPointA = "update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
			
			DBService 			dbService = DBService.getDBService();
			SqlResult   		 sr = null;
			RedeemPoint 	   rp = null;
						
			Vector<String>  params = new Vector<String>();
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for (int i=0; i < LMSContext.getMaxPoint(); i++) {
			    if (hostCounterRedeem[i]!=null && hostBonusId[i]!=null && hostBonusId[i].length()>0 ) {//only update those has value
			    	for (int j=0; j<hostCounterRedeem[i].size(); j++) {
			    		rp = hostCounterRedeem[i].get(j);
				    	if (rp!=null && rp.getPoint() > 0) {				    		
							params.clear();
							params.add(Double.toString(rp.getPoint()));
							params.add(ctx.getCardInfo().getAcctId());
							params.add(ctx.getCardInfo().getRegionId());
							params.add(hostBonusId[i]);
							params.add(sdate);
							params.add(rp.getEdate());
							
							sr = dbService.sqlAction(sqlUpdateHostBonusBalanceRedeemVoidPointA, params, ctx.getConnection());
							// As in the card variant, an unmatched entry sets rcode 1000 and
							// aborts the remaining entries.
							if (sr==null || sr.getRecordCount()==0) { //got error
								ctx.setRcode("1000");
								throw new TxException("cannot find TB_ACCT_BAL to update.");
							} else {
								logger.debug("update count:"+sr.getRecordCount());
							}
				    	}
			    	}
			    }
			}
		}	
	}
	/**
	 * Same walk again, but it matches TB_CUST_BAL by the card's customer id and region id.
	 */
	protected void updateHostBonusBalanceRedeemVoidPointU(LMSContext ctx) throws SQLException, TxException {
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();		
		if(hostCounterRedeem!= null && hostCounterRedeem.length>0){
			String[] hostBonusId = ctx.getHostBonusId();
			String sqlUpdateHostBalRedeemVoidPointU = "update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
			
			DBService 			dbService = DBService.getDBService();
			SqlResult   		 sr = null;
			RedeemPoint 	 rp = null;
						
			Vector<String>  params = new Vector<String>();
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for (int i=0; i < LMSContext.getMaxPoint(); i++) {
			    if (hostCounterRedeem[i]!=null && hostBonusId[i]!=null && hostBonusId[i].length()>0 ) {//only update those has value
			    	for (int j=0; j<hostCounterRedeem[i].size(); j++) {
			    		rp = hostCounterRedeem[i].get(j);
				    	if (rp!=null && rp.getPoint() > 0) {				    		
							params.clear();
							params.add(Double.toString(rp.getPoint()));
							params.add(ctx.getCardInfo().getCustId());
							params.add(ctx.getCardInfo().getRegionId());
							params.add(hostBonusId[i]);
							params.add(sdate);
							params.add(rp.getEdate());
							
							sr = dbService.sqlAction(sqlUpdateHostBalRedeemVoidPointU, params, ctx.getConnection());
							if (sr==null || sr.getRecordCount()==0) { //got error
								ctx.setRcode("1000");
								throw new TxException("cannot find TB_CUST_BAL to update.");
							} else {
								logger.debug("update count:"+sr.getRecordCount());
							}
				    	}
			    	}
			    }
			}
		}	
	}
	
	/**
	 * Adds each coupon's quantity back to the card balance row. Unlike the point methods, the
	 * bonus id and both period dates come from each coupon, and no slot array or START_DATE is
	 * involved.
	 */
	protected void updateHostBonusBalanceRedeemCouponVoidCdirectly(LMSContext ctx) throws SQLException, TxException {
		String cardNo 	= ctx.getCardInfo().getCardNo();
		String expiryDate 	= ctx.getCardInfo().getExpiryDate();
		
		String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		
		if (hostCouponRedeem!=null && !hostCouponRedeem.isEmpty() ) {
			RedeemCoupon rc = null;
			SqlResult 	 sr = null;
			Vector<String>  params = new Vector<String>();
			for (int i = 0; i < hostCouponRedeem.size(); i++) {
				rc = hostCouponRedeem.get(i);
				// Only null entries are skipped, so a coupon with quantity zero still runs an
				// update and fails like any other if no row matches.
				if (rc!=null) { 
					params.clear();
					params.add(Double.toString(rc.getQty()));
					params.add(cardNo);
					params.add(expiryDate);
					params.add(rc.getId());
					params.add(rc.getStartDate());
					params.add(rc.getEndDate());
					
					// Runs through DbUtil rather than the DBService instance the point methods
					// use, on the same connection.
					sr = DbUtil.sqlAction(sql, params, ctx.getConnection());  
					// When no row matches, rcode 1000 is set and the exception is thrown, while
					// coupons processed before it stay updated.
					if	(sr==null || sr.getRecordCount()== 0 ) { 
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					} else {
						logger.debug("update count:"+sr.getRecordCount());
					}						
				} 
			}
		}
	}
	/**
	 * Account-level coupon restore matching TB_ACCT_BAL by account id and region id, with the same
	 * per-coupon rules as the card variant.
	 */
	protected void updateHostBonusBalanceRedeemCouponVoidAdirectly(LMSContext ctx) throws SQLException, TxException {
		String sql = "update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
			
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		
		if (hostCouponRedeem!=null && !hostCouponRedeem.isEmpty() ) {
			RedeemCoupon rc = null;
			SqlResult 	 sr = null;
			Vector<String>  params = new Vector<String>();
			for (int i = 0; i < hostCouponRedeem.size(); i++) {
				rc = hostCouponRedeem.get(i);
				if (rc!=null) { 
					params.clear();
					params.add(Double.toString(rc.getQty()));
					params.add(ctx.getCardInfo().getAcctId());
					params.add(ctx.getCardInfo().getRegionId());
					params.add(rc.getId());
					params.add(rc.getStartDate());
					params.add(rc.getEndDate());
					
					sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
					if	(sr==null || sr.getRecordCount()== 0 ) { 
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_ACCT_BAL to update.");
					} else {
						logger.debug("update count:"+sr.getRecordCount());
					}				
				} 
			}
		}

	}
	/**
	 * Customer-level coupon restore matching TB_CUST_BAL by customer id and region id, with the
	 * same per-coupon rules as the card variant.
	 */
	protected void updateHostBonusBalanceRedeemCouponVoidUdirectly(LMSContext ctx) throws SQLException, TxException {
		String	sql = "update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";	
		
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		
		if (hostCouponRedeem!=null && !hostCouponRedeem.isEmpty() ) {
			RedeemCoupon rc = null;
			SqlResult 	 sr = null;
			Vector<String>  params = new Vector<String>();
			for (int i = 0; i < hostCouponRedeem.size(); i++) {
				rc = hostCouponRedeem.get(i);
				if (rc!=null) { 
					params.clear();
					params.add(Double.toString(rc.getQty()));
					params.add(ctx.getCardInfo().getCustId());
					params.add(ctx.getCardInfo().getRegionId());
					params.add(rc.getId());
					params.add(rc.getStartDate());
					params.add(rc.getEndDate());
					
					sr = DbUtil.sqlAction(sql, params, ctx.getConnection());  
					if	(sr==null || sr.getRecordCount()== 0 ) { 
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CUST_BAL to update.");
					} else {
						logger.debug("update count:"+sr.getRecordCount());
					}				
				} 
			}
		}		
	}
}
