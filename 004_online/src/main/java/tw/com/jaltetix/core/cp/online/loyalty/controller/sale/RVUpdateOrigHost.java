/*
 * Rebuilds, in host mode, the counter and coupon quantities of an earlier transaction and aborts
 * when the host balance cannot take them. Detail rows with source "H" are found through the
 * invoice reference in tag FF34. Ids starting with '3' that match a host slot become per-slot
 * counter entries, and ids starting with '7' that match no slot become coupons. The four
 * containers are set on ctx before being filled, so the lists built here are the ones ctx holds.
 * Points are checked by LmsUtil.pointNotEnough and coupons by couponNotEnough, which also folds in
 * the campaign output on ctx; either shortfall sets rcode 1223 and throws TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;

public class RVUpdateOrigHost implements IBizAction {

	private static final Logger logger = Logger.getLogger(RVUpdateOrigHost.class);
	
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		
		// Unlike the chip path, any non-null host mode proceeds; only null skips the action.
		if(ctx.getHostMode()==null){
			logger.debug("not host mode.");
			return;
		}
				
		logger.debug("updateHostVoid");
		
		String [] hostBonusId = ctx.getHostBonusId();
		// There are four slots, indexed by the position of a host bonus id, so a matching id must
		// sit within the first four entries of hostBonusId; slots with no rows stay null.
		PointDateList [] hostCounterAward = new PointDateList[4];			
		RedeemPointList [] hostCounterRedeem = new RedeemPointList[4];
		AwardCouponList hostCouponAward = new AwardCouponList();
		RedeemCouponList hostCouponRedeem = new RedeemCouponList();
		ctx.setHostCounterAward(hostCounterAward);
		ctx.setHostCounterRedeem(hostCounterRedeem);
		ctx.setHostCouponAward(hostCouponAward);
		ctx.setHostCouponRedeem(hostCouponRedeem);
		BerTLV tlv =  ctx.getLMSMsg();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		String origData = tlv.getHexStr(0xff34);
		TagFF34 ff34 = new TagFF34(origData);
		
		TbOnlTxnDtlInfo[] onlTxnDtl = LmsDbUtil.getTbOnlTxnDtl(cardNo, expiryDate ,ff34.getInvoiceRefNo(), "H", ctx.getConnection());
		String bonusid = null;
		int txnCode = 0;
		double qty = 0d;
		int idx = -1;
		AwardCoupon coupon = null;
		
		if(onlTxnDtl!=null){
			logger.debug("onlTxnDtl cnt:"+onlTxnDtl.length);
			char ch = 0;
			for(int i=0; i<onlTxnDtl.length; i++){
				bonusid = onlTxnDtl[i].getBonusId();
				// A non-numeric txn code makes Integer.parseInt throw NumberFormatException, which
				// ends the action.
				txnCode = Integer.parseInt(onlTxnDtl[i].getTxnCode());
				qty = onlTxnDtl[i].getBonusQty().doubleValue();
				idx = ArraysUtil.find(hostBonusId, bonusid);
				ch = bonusid.charAt(0);
				
				// Paper coupon ids are skipped before the slot test, so they count neither as
				// counters nor as coupons.
				if(BonusID.isPaperCoupon(ch)){
					continue;
				}
				if(idx<0){
					// For ids that match no slot, only 8807 and 8207 rows with prefix '7' are
					// kept; any other code or prefix is ignored.
					if(txnCode == 8807 && ch == '7'){//host送入reward coupon
						coupon = new AwardCoupon();
						coupon.setId(bonusid);
						coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
						coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
						coupon.setQty(qty);
						hostCouponAward.add(coupon);
						logger.debug("void Host reward coupon:"+coupon);
					}else if(txnCode == 8207 && ch == '7'){
						coupon = new RedeemCoupon();
						coupon.setId(bonusid);
						coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
						coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
						coupon.setQty(qty);
						hostCouponRedeem.add(coupon);
						logger.debug("void Host redeem coupon:"+coupon);
					}
				}else{
					if(txnCode == 8807 && ch == '3'){//host送入reward point
						if(hostCounterAward[idx] ==null){
							hostCounterAward[idx] = new PointDateList();
						}
						// Each row becomes its own PointDate carrying the row's start and end
						// dates, so two rows on one slot give two entries rather than a sum.
						PointDate pd = new PointDate(qty, onlTxnDtl[i].getBonusSdate(), onlTxnDtl[i].getBonusEdate());
						hostCounterAward[idx].add(pd);
						logger.debug("void Host reward counter:"+pd);
					}else if(txnCode == 8207 && ch == '3'){
						if(hostCounterRedeem[idx] ==null){
							hostCounterRedeem[idx] = new RedeemPointList();
						}
						RedeemPoint rp = new RedeemPoint();
						rp.setPoint(qty);
						// Redeem entries carry only the point and the end date; the row's start
						// date is not kept.
						rp.setEdate(onlTxnDtl[i].getBonusEdate());
						hostCounterRedeem[idx].add(rp);
						logger.debug("void Host redeem counter:"+rp);
					}
				}
			}

			//檢查Host 餘額是否足夠						
			PointDateList[] hostCounterBal = ctx.getHostCounterBal();
			// Both checks run only when detail rows were found; with a null result neither check
			// runs and ctx keeps empty containers.
			boolean isHostPntNotEnough = LmsUtil.pointNotEnough(hostCounterBal, hostCounterRedeem, hostCounterAward, ctx);
			if(isHostPntNotEnough){
				ctx.setRcode("1223");
				throw new TxException("void host point not enough");
			}
			
			//檢查Host coupon是否足夠
			boolean isHostCpnNotEnough = couponNotEnough(hostCouponRedeem,hostCouponAward, ctx);
			if(isHostCpnNotEnough){
				ctx.setRcode("1223");
				throw new TxException("void host coupon not enough");
			}			
		}	
	}
	
	/**
	 * Returns true when, for some coupon id and date range, the net quantity to be taken back
	 * exceeds the host balance. The net is the original award coupons plus campaign redeem
	 * coupons, minus the original redeem coupons and campaign award coupons, grouped by id, start
	 * date and end date. Example: an award of 5 and a redeem row of 2 on the same key, with no
	 * campaign output, give a net of 3; with a host balance of 2, 3-2=1>0, so the result is true.
	 */
	private boolean couponNotEnough(RedeemCouponList hostCouponRedeem, AwardCouponList hostCouponAward, LMSContext ctx) throws SQLException{		
		
		boolean ret = false;
		RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
		// A missing campaign output counts as having no campaign coupons.
		AwardCouponList hostRVCouponAward = (rvaco!=null)?rvaco.getCouponAward():null;
		RedeemCouponList hostRVCouponRedeem = (rvaco!=null)?rvaco.getCouponRedeem():null;
		
		// Subtractions alone can never exceed a balance, so when there is nothing to add the
		// method returns false without touching the database.
		if( (hostCouponAward!=null && hostCouponAward.size()>0) || (hostRVCouponRedeem!=null && hostRVCouponRedeem.size()>0)){
			
			HashMap<String, AwardCoupon> hostCouponAll = new HashMap<String, AwardCoupon>();
			
			if(hostCouponAward!=null)  
			for(int i=0; i<hostCouponAward.size(); i++){  //先放入HashMap
				
				AwardCoupon ac = hostCouponAward.get(i);
				String id = ac.getId();
				double qty = ac.getQty();
				String sdate = ac.getStartDate();
				String edate = ac.getEndDate();
				// Id, start date and end date are joined into one string, so entries with the same
				// id but other dates stay separate.
				String key = id+sdate+edate;
				
				if(hostCouponAll.containsKey(key)){
					// A repeated key adds its quantity to the single entry already in the map.
					hostCouponAll.get(key).addQty(qty);
				}else{
					//key不存在，也必須先deep copy再放入，以免後續處理修改到ctx.hostCouponAward內容
					AwardCoupon tmp = new AwardCoupon();
					tmp.setId(ac.getId());
					tmp.setQty(ac.getQty());
					tmp.setStartDate(ac.getStartDate());
					tmp.setEndDate(ac.getEndDate());
					tmp.setInsertBalUpdate(ac.isInsertBalUpdate());
					tmp.setTxCode(ac.getTxCode());
					//再放入map
					hostCouponAll.put(key, tmp);
				}
			}
			
			if(hostRVCouponRedeem!=null)
			for(int i=0; i<hostRVCouponRedeem.size(); i++){  //累加Campaign產生的coupon
				
				RedeemCoupon rc = hostRVCouponRedeem.get(i);
				String id = rc.getId();
				double qty = rc.getQty();
				String sdate = rc.getStartDate();
				String edate = rc.getEndDate();
				String key = id+sdate+edate;
				
				if(hostCouponAll.containsKey(key)){
					hostCouponAll.get(key).addQty(qty);
				}else{					
					//key不存在，也必須先deep copy再放入，以免後續處理修改到hostRVCouponRedeem內容
					RedeemCoupon tmp = new RedeemCoupon();
					tmp.setId(rc.getId());
					tmp.setQty(rc.getQty());
					tmp.setStartDate(rc.getStartDate());
					tmp.setEndDate(rc.getEndDate());
					tmp.setInsertBalUpdate(rc.isInsertBalUpdate());
					tmp.setTxCode(rc.getTxCode());
					//再放入map
					hostCouponAll.put(key, tmp);
				}
			}
			
			if(hostCouponRedeem!=null)
			for(int i=0; i<hostCouponRedeem.size(); i++){ //扣除Redeem logs
				
				String id = hostCouponRedeem.get(i).getId(); 
				double qty = hostCouponRedeem.get(i).getQty(); 
				String sdate = hostCouponRedeem.get(i).getStartDate();
				String edate = hostCouponRedeem.get(i).getEndDate();
				String key = id+sdate+edate;
				
				// Subtractions apply only to keys already added; a redeem entry with no matching
				// key has no effect.
				if(hostCouponAll.containsKey(key)){
					hostCouponAll.get(key).subQty(qty);
				}
			}
			
			if(hostRVCouponAward!=null)
			for(int i=0; i<hostRVCouponAward.size(); i++){ //扣除Campaign產生的reward coupon
				
				String id = hostRVCouponAward.get(i).getId(); 
				double qty = hostRVCouponAward.get(i).getQty(); 
				String sdate = hostRVCouponAward.get(i).getStartDate();
				String edate = hostRVCouponAward.get(i).getEndDate();
				String key = id+sdate+edate;
				
				if(hostCouponAll.containsKey(key)){
					hostCouponAll.get(key).subQty(qty);
				}
			}
							
			Collection coll = hostCouponAll.values();
			Iterator it = coll.iterator();
			AwardCoupon ac = null;
			while(it.hasNext()){
				ac = (AwardCoupon)it.next();				
				String bonusid = ac.getId();
				double qty = ac.getQty();
				String sdate = ac.getStartDate();
				String edate = ac.getEndDate();
				// Keys netted to zero or below need no balance and are skipped before the database
				// lookup.
				if(qty<=0){continue;}					
				// The balance is read per id and date range for the current host mode and card.
				double balqty = BalanceDbUtil.getHostBalQty(ctx.getHostMode(), ctx.getCardInfo(), bonusid, sdate, edate, ctx.getConnection());
				qty = Calc.sub(qty , balqty);
				// The first shortfall ends the scan; HashMap order is unspecified, but the boolean
				// result does not depend on which key is reached first.
				if(qty>0){
					ret = true;
					break;
				}
			}			
			return ret;
		}
		return ret;
	}
	
}
