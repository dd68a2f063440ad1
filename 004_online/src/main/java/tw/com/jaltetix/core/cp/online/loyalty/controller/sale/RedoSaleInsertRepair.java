/*
 * Builds the balance-update records for a redone sale. It first inserts the header through
 * ctx.insertBalUpdateInfo(). It then turns each award and redemption area held on the context into
 * a TbBalUpdateDtlInfo and queues it with ctx.addInsertBalUpdateDtlInfo. Paper coupon awards from
 * chip and host, chip counter awards and chip coupon awards get sign "P". Chip counter and coupon
 * redemptions get sign "M". Every detail carries the card number, the expiry date, the invoice
 * from tag 0xFF2F, status "0" and the context's getParMon/getParDay values.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;

/**
 * RedoSale 寫入 TB_BAL_UPDATE 與 TB_BAL_UPDATE_DTL
 */
public class RedoSaleInsertRepair implements IBizAction {    
	/**
	 * Returns true unconditionally, so a caller that gates on this test always reaches doAction.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {    
    	return true;
    }    

	/**
	 * 寫入 TB_BAL_UPDATE, 並將各贈送/兌換明細加入 TB_BAL_UPDATE_DTL 待寫清單。
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();                   		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		// This single invoice value from tag 0xFF2F is stamped on every detail queued below,
		// whichever area it came from.
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);

		// Only the reference is reused; each queued detail is a freshly constructed object, so
		// later iterations do not alter entries already handed to the context.
		TbBalUpdateDtlInfo balUpdateDtl = null;
		// The header is inserted before any detail is queued; the details only go onto the
		// context's pending list here.
		ctx.insertBalUpdateInfo();   
		// Positions in chipBonusId pair with the same index in the counter award and redeem areas:
		// slot i supplies the bonus id for getPoint(i) and the end date at i.
		String[] chipBonusId = ctx.getChipBonusId();
		PointsDatesArea  chipCounterAward = ctx.getChipCounterAward(); 
		AwardCouponList  chipCouponAward  = ctx.getChipCouponAward();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();    
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();
		//紙本贈送寫入 TB_BAL_UPDATE_DTL
		
		if (chipPaperCouponAward!=null && !chipPaperCouponAward.isEmpty()) {
			// Null entries are skipped, but there is no quantity test as in the chip coupon loop,
			// so a zero-quantity paper award is still queued.
			int size = chipPaperCouponAward.size();
			// 紙本贈送
			AwardCoupon ac = null;
			for(int i=0;i<size;i++){
				ac = (AwardCoupon)chipPaperCouponAward.get(i);
				if (ac != null) {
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
					
					ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
				}
			}
		}
		
		// Processed independently of the chip paper list, so a coupon present in both lists
		// produces two detail rows.
		if (hostPaperCouponAward!=null && !hostPaperCouponAward.isEmpty()) {
			int size = hostPaperCouponAward.size();
			// Host紙本贈送
			AwardCoupon ac = null;
			for(int i=0;i<size;i++){
				ac = (AwardCoupon)hostPaperCouponAward.get(i);      
				if (ac != null) {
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

					ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
				}
			}
		}
			
     	if (chipCounterAward!=null && !chipCounterAward.isEmpty()) { 	    
		    // Counter areas carry only end dates, so the start date comes from the START_DATE
		    // system config value and is shared by every counter row.
		    String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE"); 		  				
     	    for(int i=0;i<chipBonusId.length;i++){    
    	    	// A slot is skipped when its id is null or empty or its points are not positive;
    	    	// e.g. ids {"A","","B"} with points {10,5,0} queue only one row, for "A" with
    	    	// quantity 10.
    	    	if(chipBonusId[i]!=null && chipBonusId[i].length()>0 && 
    	    	        chipCounterAward.getPoint(i)>0) {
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
    	    		ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
    	    	}   
    		}
     	}
     	
     	if (chipCouponAward!=null && !chipCouponAward.isEmpty()) {
    		int size = chipCouponAward.size();
    		// 晶片贈送 (寫入 TB_BAL_UPDATE_DTL)
    		AwardCoupon ap= null;
    		for(int i=0;i<size;i++){
    			ap = (AwardCoupon)chipCouponAward.get(i);      
    			// Entries with quantity zero or below are left out, so only actual grants are
    			// recorded.
    			if (ap!=null && ap.getQty() > 0) {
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
    				ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
    			}
    		}
    	}
     	
     	// 晶片 redeem aux area 
     	if (chipCounterRedeem!=null && !chipCounterRedeem.isEmpty()) { 
     		// Uses the same index pairing and START_DATE rule as the counter award block, but the
     		// end date comes from getEndDate(i) and the sign is "M".
     		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE"); 		  				    	    	
     		for(int i=0;i<chipBonusId.length;i++){    
     			if(chipBonusId[i]!=null && chipBonusId[i].length()>0 && chipCounterRedeem.getPoint(i)>0) {
     				balUpdateDtl = new TbBalUpdateDtlInfo();    
     				balUpdateDtl.setCardNo(cardNo);
     				balUpdateDtl.setExpiryDate(expiryDate);
     				balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
     				balUpdateDtl.setBonusId(chipBonusId[i]);
     				
    	    		balUpdateDtl.setBonusSdate(sdate);    				
    	    		balUpdateDtl.setBonusEdate(chipCounterRedeem.getEndDate(i));    				
     				
     				balUpdateDtl.setBonusQty(chipCounterRedeem.getPoint(i));
     				balUpdateDtl.setStatus("0");				
     				balUpdateDtl.setSign("M");
     				balUpdateDtl.setParDay(ctx.getParDay());
     				balUpdateDtl.setParMon(ctx.getParMon());    				
     				ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
     			}    	    	
     		}
     	}
	    
     	// Coupon redemptions keep their own start and end dates; only positive quantities are
     	// queued, with sign "M".
     	if (chipCouponRedeem!=null && !chipCouponRedeem.isEmpty()) {
    		int size = chipCouponRedeem.size();
    		// 晶片 Redeem (寫入 TB_BAL_UPDATE_DTL)
    		RedeemCoupon rp= null;
    		for(int i=0;i<size;i++){
    			rp = (RedeemCoupon)chipCouponRedeem.get(i);      
    			if (rp!=null && rp.getQty()>0) {    				    			
    				balUpdateDtl = new TbBalUpdateDtlInfo();
    				balUpdateDtl.setCardNo(cardNo);
    				balUpdateDtl.setExpiryDate(expiryDate);
    				balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);

    				balUpdateDtl.setBonusId(rp.getId());
                    balUpdateDtl.setBonusSdate(rp.getStartDate());    				
                    balUpdateDtl.setBonusEdate(rp.getEndDate());    				
                    
    				balUpdateDtl.setBonusQty(rp.getQty());   
    				balUpdateDtl.setStatus("0");
    				balUpdateDtl.setSign("M");
    				balUpdateDtl.setParDay(ctx.getParDay());
    				balUpdateDtl.setParMon(ctx.getParMon());    				    				
    				ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
    			}
    		}
    	}
     	
	}		
}
