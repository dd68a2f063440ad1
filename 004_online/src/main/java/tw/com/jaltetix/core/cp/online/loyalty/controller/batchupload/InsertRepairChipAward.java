/*
 * Stores the chip-side awards held in the context as balance-update detail rows.
 * ctx.insertBalUpdateInfo is called once when any of the three award lists (counter points,
 * electronic coupons, paper coupons) has entries. Each qualifying entry then becomes one row
 * inserted through TbBalUpdateDtlMgr. Every row shares the card number, expiry date and LMS
 * invoice number, status "0", sign "P", and the context's partition month and day. doActionTest
 * always returns true, so the action runs whenever it is reached.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.batchupload;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.mgr.TbBalUpdateDtlMgr;

public class InsertRepairChipAward implements IBizAction {
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
		
		TbBalUpdateDtlMgr balUpdateDtlMgr = new TbBalUpdateDtlMgr(ctx.getConnection());
		// The reference is reused, but a fresh info object is built for each row so that no insert
		// shares state with an earlier one.
		TbBalUpdateDtlInfo balUpdateDtl = null;
		
		String chipBonusId[] = ctx.getChipBonusId();						// 積點id
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		
		// This uses the same non-empty checks as the three blocks below. insertBalUpdateInfo
		// therefore runs once when at least one block will write, and never when all lists are
		// null or empty.
		if ( (chipCounterAward != null && !chipCounterAward.isEmpty()) || 
				(chipCouponAward != null && !chipCouponAward.isEmpty()) ||
				(chipPaperCouponAward != null && !chipPaperCouponAward.isEmpty()) ){
			ctx.insertBalUpdateInfo();
		}
		
		if ( chipCounterAward != null && !chipCounterAward.isEmpty() ){
			// Counter points take their start date from the START_DATE system config value for
			// every row, while each row's end date comes from the award itself.
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			// Bonus ids and counter points are paired by index, so id i goes with point i and end
			// date i. A slot is skipped when its id is null or empty or its points are not
			// positive. For example, ids {"A",""} with points {5,3} write one row for "A" with
			// quantity 5.
			for(int i=0; i<chipBonusId.length; i++){
				if(chipBonusId[i] != null && chipBonusId[i].length() > 0 && chipCounterAward.getPoint(i) > 0){
					balUpdateDtl = new TbBalUpdateDtlInfo();
					balUpdateDtl.setCardNo(cardNo);
					balUpdateDtl.setExpiryDate(expiryDate);
					balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
					balUpdateDtl.setBonusId(chipBonusId[i]);
					balUpdateDtl.setBonusSdate(sdate);
					balUpdateDtl.setBonusEdate(chipCounterAward.getEdate(i));
					balUpdateDtl.setBonusQty(chipCounterAward.getPoint(i));
					balUpdateDtl.setStatus("0");
					balUpdateDtl.setSign("P");
					balUpdateDtl.setParDay(ctx.getParDay());
					balUpdateDtl.setParMon(ctx.getParMon());
					balUpdateDtlMgr.insert(balUpdateDtl);
				}
			}
		}
		
		if ( chipCouponAward != null && !chipCouponAward.isEmpty() ){
			int size = chipCouponAward.size();
			AwardCoupon ap = null;
			
			for(int i=0; i<size; i++){
				ap = chipCouponAward.get(i);
				// Electronic coupons with a quantity of zero or less are skipped. The id, dates
				// and quantity are taken from each coupon.
				if (ap != null && ap.getQty() > 0){
					balUpdateDtl = new TbBalUpdateDtlInfo();
					balUpdateDtl.setCardNo(cardNo);
					balUpdateDtl.setExpiryDate(expiryDate);
					balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
					balUpdateDtl.setBonusId(ap.getId());
					balUpdateDtl.setBonusSdate(ap.getStartDate());
					balUpdateDtl.setBonusEdate(ap.getEndDate());
					balUpdateDtl.setBonusQty(ap.getQty());
					balUpdateDtl.setStatus("0");
					balUpdateDtl.setSign("P");
					balUpdateDtl.setParDay(ctx.getParDay());
					balUpdateDtl.setParMon(ctx.getParMon());
					balUpdateDtlMgr.insert(balUpdateDtl);
				}
			}
		}
		
		if ( chipPaperCouponAward != null && !chipPaperCouponAward.isEmpty() ){
			int size = chipPaperCouponAward.size();
			AwardCoupon ac = null;
			
			for(int i=0; i<size; i++){
				ac = chipPaperCouponAward.get(i);
				// Paper coupons only need a non-null entry. No quantity filter applies here, so a
				// zero-quantity paper coupon is still written.
				if (ac != null){
					balUpdateDtl = new TbBalUpdateDtlInfo();
					balUpdateDtl.setCardNo(cardNo);
					balUpdateDtl.setExpiryDate(expiryDate);
					balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
					balUpdateDtl.setBonusId(ac.getId());
					balUpdateDtl.setBonusSdate(ac.getStartDate());
					balUpdateDtl.setBonusEdate(ac.getEndDate());
					balUpdateDtl.setBonusQty(ac.getQty());
					balUpdateDtl.setStatus("0");
					balUpdateDtl.setSign("P");
					balUpdateDtl.setParMon(ctx.getParMon());
					balUpdateDtl.setParDay(ctx.getParDay());
					balUpdateDtlMgr.insert(balUpdateDtl);
				}
			}
		}
	}

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}
	
}
