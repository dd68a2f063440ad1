/*
 * Rebuilds, for chip mode "C" only, the counter and coupon quantities of an earlier transaction
 * and checks that the chip balance can absorb them. The invoice reference in tag FF34 selects the
 * earlier detail rows with source "C". Each row goes either to a per-slot counter, when its bonus
 * id is found in ctx.getChipBonusId(), or to a coupon list when it is not. The four result
 * containers are set on ctx first and filled in place, and LmsUtil.pointNotEnough then judges the
 * counters against ctx.getChipCounterBal(). Any points the check returns are queued as balance
 * update rows.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Collections;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.PointNotEnough;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;

public class RVUpdateOrigChip implements IBizAction {
	
	private static final Logger logger = Logger.getLogger(RVUpdateOrigChip.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {		
		
		// A null chip mode and any mode other than "C" (case ignored) both return early, so the
		// four chip containers on ctx are not replaced in those cases.
		if(ctx.getChipMode()==null){
			logger.debug("not chip mode.");
			return;
		}else if(!"C".equalsIgnoreCase(ctx.getChipMode())){
			logger.debug("not chip mode.");
			return;
		}
		
		logger.debug("updateChipVoid");
		
		// The position of a bonus id in this array is its counter slot; the same index is used for
		// the balance, award and redeem areas.
		String [] chipBonusId = ctx.getChipBonusId();
		PointsDatesArea chipCounterAward = new PointsDatesArea();			
		RedeemPointsArea chipCounterRedeem = new RedeemPointsArea();
		AwardCouponList chipCouponAward = new AwardCouponList();
		RedeemCouponList chipCouponRedeem = new RedeemCouponList();
		// These are set before they are filled; ctx holds the same references, so every add below
		// is visible through ctx without setting them again.
		ctx.setChipCounterAward(chipCounterAward);
		ctx.setChipCounterRedeem(chipCounterRedeem);
		ctx.setChipCouponAward(chipCouponAward);
		ctx.setChipCouponRedeem(chipCouponRedeem);
		BerTLV tlv =  ctx.getLMSMsg();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		// Only the invoice reference number from tag 0xff34 is used, together with card number,
		// expiry date and "C", to look up the detail rows.
		String origData = tlv.getHexStr(0xff34);
		TagFF34 ff34 = new TagFF34(origData);
		
		TbOnlTxnDtlInfo[] onlTxnDtl = LmsDbUtil.getTbOnlTxnDtl(cardNo, expiryDate ,ff34.getInvoiceRefNo(), "C", ctx.getConnection());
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
				txnCode = onlTxnDtl[i] != null ? Integer.parseInt(onlTxnDtl[i].getTxnCode()) : 0;
				qty = onlTxnDtl[i].getBonusQty().doubleValue();
				// idx is -1 when the bonus id is not a chip slot, and that sends the row to the
				// coupon branch.
				idx = ArraysUtil.find(chipBonusId, bonusid);
				ch = bonusid.charAt(0);
				
				// Paper coupon ids are dropped before either branch, so they never reach a list or
				// the balance check.
				if(BonusID.isPaperCoupon(ch)){
					continue;
				}
				
				if(idx<0)
				{
					logger.debug("txnCode:"+txnCode);
					// Only ids starting with '6' are kept as coupons: 8807 rows go to the award
					// list and 8207 rows to the redeem list, while other codes or prefixes are
					// ignored.
					if(txnCode == 8807 && ch == '6'){
						coupon = new AwardCoupon();
						coupon.setId(onlTxnDtl[i].getBonusId());
						coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
						coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
						coupon.setQty(qty);
						chipCouponAward.add(coupon);
						logger.debug("void Chip reward coupon:"+coupon);
					}else if(txnCode == 8207 && ch == '6'){
						coupon = new RedeemCoupon();
						coupon.setId(onlTxnDtl[i].getBonusId());
						coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
						coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
						coupon.setQty(qty);
						chipCouponRedeem.add(coupon);
						logger.debug("void Chip redeem coupon:"+coupon);
					}
				}else{
					logger.debug("txnCode:"+txnCode);
					PointsDatesArea pda = ctx.getChipCounterBal();
					// Counter rows are skipped when there is no chip balance area or when the
					// balance slot has no end date; the end date copied is the balance's, not the
					// row's.
					if(pda!=null)
					{				
						if(txnCode == 8807 && ch == '1'){
							if(pda.getEdate(idx)!=null){
								chipCounterAward.setEdate(idx, pda.getEdate(idx));
								// Quantities add up per slot; for example, two 8807 rows of 30 and
								// 20 on slot 1 leave 50 in slot 1.
								chipCounterAward.addPoint(idx, qty);
								logger.debug("void Chip reward counter edate:"+chipCounterAward.getEdate(idx)+" qty:"+chipCounterAward.getPoint(idx));
							}
						}else if(txnCode == 8207 && ch == '1'){
							if(pda.getEdate(idx)!=null){
								chipCounterRedeem.setEndDate(idx, pda.getEdate(idx));
								chipCounterRedeem.addPoint(idx, qty);
								// A redeem row raises both the point and the amount of the slot by
								// the same qty.
								chipCounterRedeem.addAmt(idx, qty);
								logger.debug("void Chip redeem counter edate:"+pda.getEdate(idx)+" qty:"+qty);
							}
						}
					}					
				}
			}
		}
				
		// "4" is used when POINT_BAL_UPDATE_FLAG is not configured.
		String balUpdateFlag = CacheTbSysConfig.getInstance().getValue("POINT_BAL_UPDATE_FLAG","4");
		PointsDatesArea chipCounterBal = ctx.getChipCounterBal();
		PointNotEnough pointNotEnough = LmsUtil.pointNotEnough(chipCounterBal, chipCounterRedeem, chipCounterAward, balUpdateFlag);		
		
		// A null result from the check sets rcode 1223 and aborts the transaction.
		if(pointNotEnough==null){
			ctx.setRcode("1223");
			throw new TxException();
		}
		
		String lmsInvoiceNo = tlv.getHexStr(0xff33);
		
		//更新晶片點數，回寫更新的點數明細
		if(pointNotEnough.getPoints().sum()>0){
			logger.debug("pointNotEnough.getPoints().sum()>0");
			ctx.insertBalUpdateInfo();			
			TbBalUpdateDtlInfo balUpdateDtl = null;
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			// Assumes chipBonusId has at least getMaxPoint() non-null entries; empty ids and slots
			// with zero points produce no row.
			for(int i=0; i<LMSContext.getMaxPoint(); i++){
				double point = pointNotEnough.getPoints().getPoint(i);
				if(chipBonusId[i].length()>0 && point>0){
					balUpdateDtl = new TbBalUpdateDtlInfo();
					balUpdateDtl.setCardNo(cardNo);
					balUpdateDtl.setExpiryDate(expiryDate);
					balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
					balUpdateDtl.setBonusId(chipBonusId[i]);
					// The start date comes from the START_DATE setting, the end date from the chip
					// balance slot, and every row carries sign "M".
					balUpdateDtl.setBonusSdate(sdate);		
					balUpdateDtl.setBonusEdate(chipCounterBal.getEdate(i));
					balUpdateDtl.setBonusQty(point);
					balUpdateDtl.setStatus(pointNotEnough.getStatus());
					balUpdateDtl.setSign("M");
					balUpdateDtl.setParMon(ctx.getParMon());
					balUpdateDtl.setParDay(ctx.getParDay());
					ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
				}				
			}
		}				
				
		// The lists are sorted in place, so the lists held by ctx are the ones that end up
		// ordered.
		Collections.sort(chipCouponAward);
		Collections.sort(chipCouponRedeem);
	
	}	

}
