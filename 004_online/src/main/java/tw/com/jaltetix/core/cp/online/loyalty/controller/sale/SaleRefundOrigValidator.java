/*
 * Checks that a refund may follow its original transaction. The original processing code must be
 * accepted by the controller, the original must have status "1", and, unless turned off, the
 * amount in FF34 must equal the original amount. Each failure sets its own rcode on the context
 * and throws TxException, which stops the refund.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * first check orig proccode,then check orig Status,
 * then compare the refund amt with the orig txn amt.
 * 
 *
 */
public class SaleRefundOrigValidator implements IBizAction  {
	
	/**
	 * Amount comparison is on by default; setChkAmt(false) skips it.
	 */
	private boolean isChkAmt = true; 

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)throws SQLException, TxException {
		
		int[] allowCode = ((BaseController)ctrl).getAcceptLmsProcCodeArray();
		
		// With no accepted-code array on the controller, both the 7627 rejection and the code
		// check are skipped.
		if (allowCode!=null){
			int  pcode = Integer.parseInt(ctx.getOrigTxnInfo().getPCode());
			if(pcode == 7627){
				ctx.setRcode("1183");
				throw new TxException("install txn not alow refund.");
			}
			// The code checked is the original's minus one, so an original 7607 is checked as
			// 7606.
			OrigPcodeValidator.validate(allowCode, pcode-1, ctx,"1242");
		}
		
		
		if(!ctx.getOrigTxnInfo().getStatus().equals("1")){
			ctx.setRcode("1243");
			throw new TxException("onlTxnInfo.getStatus()!=1");
		}
		if (isChkAmt) {
			BerTLV tlv = ctx.getLMSMsg();
			String origData = tlv.getHexStr(0xFF34);
			TagFF34 ff34 = new TagFF34(origData);
			double inputTxAmt = AmountUtil.amtValue(ff34.getTxAmt());
			double orgTxAmt = ctx.getOrigTxnInfo().getTxnAmt().doubleValue();
			// Both amounts are compared as doubles for exact equality, and any difference gives
			// rcode 1244.
			if (orgTxAmt != inputTxAmt) {
				ctx.setRcode("1244");
				throw new TxException(String.format("inputTxAmt(%s) != orgTxAmt (%s)", inputTxAmt, orgTxAmt));
			}
		}
	}

	public boolean isChkAmt() {
		return isChkAmt;
	}

	public void setChkAmt(boolean isChkAmt) {
		this.isChkAmt = isChkAmt;
	}


}
