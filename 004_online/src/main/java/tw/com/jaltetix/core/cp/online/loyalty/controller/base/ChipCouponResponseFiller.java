package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ISODate;

/**
 * This class will fill the chip coupon response data
 * to application objects with the biz. of the controller.
 */

public class ChipCouponResponseFiller implements IBizFiller,IBizAction {
	private static final Logger logger = Logger.getLogger(ChipCouponResponseFiller.class);
	
	public ChipCouponResponseFiller() {
	}

	
	/*
	 ************************************************
	 *  IBizAction interface implement 
	 ************************************************
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}
	
	
	
	/*
	 ************************************************
	 *  IBizFiller interface implement 
	 ************************************************
	 */
	
	/**
	 * this method fills the chip coupon response data (tag FF3B) to the application.
	 * 
	 * @param ctx
	 * @throws SQLException 
	 * @throws TxException 
	 */
	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		// The chip coupon response tag FF3B, read back as a hex string.
		String chipCouponResponseArea = ctx.getLMSMsg().getHexStr(LMSTag.ChipCouponResponseArea);
		logger.debug("chipCouponResponseArea = " + chipCouponResponseArea);
		// A null or empty tag returns without touching the context, so any chip coupon response
		// list already set on it stays as it was.
		if(chipCouponResponseArea != null && chipCouponResponseArea.length() > 0 ){
			
			int txnCodeLen   = 4;
			int couponIdLen  = 10;
			int sDatePeriodLen = 6;  /* yyMMdd, prefixed with the century of the current year */
			int eDatePeriodLen = 6;
			int qtyLen         = 10;
			
			
			/* get the number of the coupon loop */
			int numLoop = chipCouponResponseArea.length() / (txnCodeLen + couponIdLen + sDatePeriodLen + eDatePeriodLen + qtyLen);
			logger.debug("numLoop = " + numLoop);
			// Each record is 4+10+6+6+10 = 36 characters. Integer division drops a trailing
			// partial record, and fewer than 36 characters sets nothing.
			if(numLoop > 0 ){
				AwardCouponList couponResponseList = new AwardCouponList();
				AwardCoupon ac = null;
				
				// The first two digits of the current year prefix each yyMMdd date. Dates from
				// another century therefore get the wrong prefix.
				String year = ISODate.formatDate(new Date(),"yyyy").substring(0,2);
				
				int currentPos = 0;
				for(int i=0; i< numLoop; i++){
					ac = new AwardCoupon();
					// The start index is read before currentPos += len runs, so each substring
					// also moves the cursor forward. parseInt throws on non-decimal hex digits.
					ac.setTxCode(Integer.parseInt(chipCouponResponseArea.substring(currentPos, currentPos+=txnCodeLen)));
					ac.setId(chipCouponResponseArea.substring(currentPos, currentPos += couponIdLen));
					ac.setStartDate(year + chipCouponResponseArea.substring(currentPos, currentPos += sDatePeriodLen));
					ac.setEndDate(year + chipCouponResponseArea.substring(currentPos, currentPos += eDatePeriodLen));
					// The quantity is in hundredths, so "0000001000" gives 10.0.
					ac.setQty(Double.parseDouble(chipCouponResponseArea.substring(currentPos, currentPos += qtyLen))/ 100d);
					couponResponseList.add(ac);
					logger.debug("coupon id = " + ac.getId());
					logger.debug("coupon qty = " + ac.getQty());
				}
				
				ctx.setChipCouponResponseList(couponResponseList);
			}
			
		}
	}

}
