/*
 * Credits the awards of a chip transaction to the card's TB_CARD_BAL rows, using the card number
 * and expiry date from the context. doBiz acts only when the chip mode is "C", and then runs three
 * passes in order: counter points, then coupons, then paper coupons. The points pass counts the
 * matching row first, then either inserts a new row or adds to CR_BONUS_QTY and moves BONUS_EDATE.
 * The coupon passes try the update first and insert a row when nothing matched. Every statement
 * runs on the context's connection.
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
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.mgr.TbCardBalMgr;
import tw.com.jaltetix.util.DbUtil;

public  class UpdateBalanceChipAward implements
											IBalanceUpdate, IBizAction {
	private static final Logger logger =  Logger.getLogger(UpdateBalanceChipAward.class);
	/**
	 * Accepts every context without checking it.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException,	TxException {
		 
		return true;
	}
	public void doAction(AbstractController ctrl, LMSContext ctx)
									throws SQLException,TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}
	/**
	 * Any other chip mode, null included, leaves the table untouched. A TxException from the
	 * points pass stops the method before either coupon pass runs.
	 */
	public void doBiz(LMSContext ctx) throws SQLException,	TxException {
		String chipMode = ctx.getChipMode();
		if ( chipMode != null && chipMode.equals("C")) {
			updateChipBonusBalanceRewardPoint(ctx);
			updateChipBonusBalanceRewardCoupon(ctx);
			updateChipBonusBalanceRewardPaperCoupon(ctx);
		}
	}
	
	/**
	 * Index i runs from 0 to getMaxPoint()-1 and reads chipBonusId and the award area in parallel,
	 * so chipBonusId must hold at least getMaxPoint() entries. A slot is skipped when its bonus id
	 * is null or empty, its point is not positive, or its end date is null.
	 */
	protected void updateChipBonusBalanceRewardPoint(LMSContext ctx)
	throws SQLException,TxException {
		if ( ctx.getChipMode() == null )
			return;
		
		String[] chipBonusId = ctx.getChipBonusId();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		
		if ( chipCounterAward == null || chipCounterAward.isEmpty() )
			return;
		
		
		String sql = "Select count(*) From TB_CARD_BAL Where CARD_NO=? " +
					 "and EXPIRY_DATE=? and BONUS_ID=?";
		String updSql = "Update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY + ?, BONUS_EDATE= ? " +
						"Where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=?";
		Vector<String> params = null;
		int cnt = 0;
		SqlResult sr= null;
		TbCardBalInfo cardBal = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		double point = 0d;
		String edate = null;
		// The configured START_DATE is used only as the start date of newly inserted rows; an
		// updated row keeps its own start date.
		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
		
		for ( int i =0; i<LMSContext.getMaxPoint() ; i++ ) {
			point = chipCounterAward.getPoint(i);
			edate = chipCounterAward.getEdate(i);

			if ( chipBonusId[i] != null && chipBonusId[i].length() > 0 &&  
					point >0 && edate != null){
				
				params = new Vector<String>();
				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				
				// This count decides between insert and update. Take slot 0 with bonus id B1, 50
				// points and end date E. With no row, a new row gets CR_BONUS_QTY 50, start date
				// sdate and end date E. With an existing row holding 120, the row becomes 170 and
				// its BONUS_EDATE becomes E.
				cnt = DbUtil.getInteger(sql,params,ctx.getConnection());
				
				if ( cnt == 0 ) {
					cardBal = new TbCardBalInfo();
					cardBal.setCardNo(cardNo);
					cardBal.setExpiryDate(expiryDate);
					cardBal.setBonusId(chipBonusId[i]);
					cardBal.setBonusSdate(sdate);
					cardBal.setBonusEdate(edate);
					cardBal.setCrBonusQty(point);
					cardBalMgr.insert(cardBal);
					
				} else {
					params = new Vector<String>();
					// The point travels as text from Double.toString, so 50 points is sent as
					// "50.0".
					params.add(Double.toString(point));
					params.add(edate);
					params.add(cardNo);
					params.add(expiryDate);
					params.add(chipBonusId[i]);
					
					sr =  DbUtil.sqlAction(updSql,params,ctx.getConnection());
					// The row was counted just before this update, so zero updated rows means it
					// no longer matches. The context's result code is set to "1000" before the
					// exception is thrown.
					if (  sr.getRecordCount() == 0 ) {
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					}
				}
								
			}
			
		}
	}
	
	
	
	/**
	 * Coupons are matched on the bonus id together with the coupon's start and end dates. The same
	 * id with a different period therefore lands in a separate row. Entries that are null or have
	 * an empty id are skipped.
	 */
	protected void updateChipBonusBalanceRewardCoupon(LMSContext ctx) throws SQLException {
		if ( ctx.getChipMode() == null )
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		
		if ( chipCouponAward == null || chipCouponAward.isEmpty() )
			return;
		
		AwardCoupon ac = null;
		TbCardBalInfo cardBal = null;
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		
		for ( int i =0; i<chipCouponAward.size(); i++ ) {
			ac = chipCouponAward.get(i);
			if ( ac != null && ac.getId().length() > 0 ) {
				String sql = "update TB_CARD_BAL set " +
							 "CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and " +
							 "EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and " +
							 "BONUS_EDATE=?";
				Vector<String> params = new Vector<String>();
				params.add(Double.toString(ac.getQty()));
				params.add(cardNo);
				params.add(expiryDate);
				params.add(ac.getId());
				params.add(ac.getStartDate());
				params.add(ac.getEndDate());
				sr =  DbUtil.sqlAction(sql,params,ctx.getConnection());
				// A null result is handled like zero rows and leads to an insert. When the update
				// did match, the count is only logged.
				if ( sr==null || sr.getRecordCount()==0 ) {
					//insert
					cardBal = new TbCardBalInfo();
					cardBal.setCardNo(cardNo);
					cardBal.setExpiryDate(expiryDate);
					cardBal.setBonusId(ac.getId());
					cardBal.setBonusSdate(ac.getStartDate());
					cardBal.setBonusEdate(ac.getEndDate());
					cardBal.setCrBonusQty(ac.getQty());
					cardBalMgr.insert(cardBal);
					
				} else {
					logger.debug("update count:"+ sr.getRecordCount());
				}
				
			}
		
		}
	}
	

	/**
	 * Follows the coupon pass, except that only null entries are skipped. An entry with an empty
	 * id is still updated or inserted.
	 */
	protected void updateChipBonusBalanceRewardPaperCoupon(LMSContext ctx)
	throws SQLException {
		if ( ctx.getChipMode() == null )
			return;
			
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		
		if ( chipPaperCouponAward == null || chipPaperCouponAward.isEmpty() )
			return;
	
		int numPaperAward = chipPaperCouponAward.size();
		AwardCoupon ac = null;
		TbCardBalInfo cardBal = null;
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		
		for ( int i =0 ; i<numPaperAward ; i++) {
			ac = chipPaperCouponAward.get(i);
			if ( ac != null ) {
				String sql = "update TB_CARD_BAL set " +
				 			 "CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and " +
				 			 "EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and " +
				 			 "BONUS_EDATE=?";
				Vector<String> params = new Vector<String>();
				params.add(Double.toString(ac.getQty()));
				params.add(cardNo);
				params.add(expiryDate);
				params.add(ac.getId());
				params.add(ac.getStartDate());
				params.add(ac.getEndDate());
				sr =  DbUtil.sqlAction(sql,params,ctx.getConnection());
				if ( sr==null || sr.getRecordCount()==0 ) {
					//insert
					cardBal = new TbCardBalInfo();
					cardBal.setCardNo(cardNo);
					cardBal.setExpiryDate(expiryDate);
					cardBal.setBonusId(ac.getId());
					cardBal.setBonusSdate(ac.getStartDate());
					cardBal.setBonusEdate(ac.getEndDate());
					cardBal.setCrBonusQty(ac.getQty());
					cardBalMgr.insert(cardBal);
					
				} else {
					logger.debug("update count:"+ sr.getRecordCount());
				}
			}
		}
	}

}
